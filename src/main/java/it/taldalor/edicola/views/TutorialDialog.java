/*
 * Shows the tutorial layout in a dialog with no title, a transparent background and the soft
 * keyboard hidden, and dismisses it when its close view is tapped.
 */
package it.taldalor.edicola.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.taldalor.edicola.R;

public class TutorialDialog extends AppCompatDialogFragment {

    private String TAG = "TutorialDialog";
    private Activity activity;

    public TutorialDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getActivity() must be non-null here, which holds while the fragment is attached; the
        // activity supplies the inflater for the layout.
        activity = getActivity();
        View layoutView = activity.getLayoutInflater().inflate(R.layout.activity_tutorial, null);
        dialog.setContentView(layoutView);
        layoutView.findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

}
