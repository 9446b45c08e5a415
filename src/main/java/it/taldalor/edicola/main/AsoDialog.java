/*
 * Shows a popup that cannot be cancelled, with a message and three button labels taken from an
 * AsoConfig that is either passed to the constructor or read from ApplicationDS. onCreateDialog
 * sets up the window, inflates the layout and wires the buttons, and every button ends by
 * dismissing the dialog. The first button opens its link. The second starts an email chooser when
 * its link contains "@" and otherwise opens it. The third only sets the config's rimandato flag.
 */
package it.taldalor.edicola.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import it.taldalor.edicola.R;

public class AsoDialog extends AppCompatDialogFragment {

    private AsoConfig mConfig;

    public AsoDialog(AsoConfig config){
        this.mConfig = config;
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so this path fetches
     * the config from the ApplicationDS singleton instead of from an argument.
     */
    public AsoDialog(){
        mConfig = ApplicationDS.getInstance().getAsoConfiguration();
    }

    @NonNull @Override public Dialog onCreateDialog(
            final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before setContentView below, or the window
        // rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the next line, this makes back presses and outside taps do nothing, so a
        // button is the only way to close the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // When the fragment has no activity, the dialog is returned with no content and no
        // buttons.
        if(getActivity()!=null && getActivity().getLayoutInflater()!=null){
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View form = inflater.inflate(R.layout.aso_dialog_layout, null);
            dialog.setContentView(form);
            TextView mMessage = form.findViewById(R.id.aso_message);
            TextView mBtn1 = form.findViewById(R.id.aso_button_1);
            TextView mBtn2 = form.findViewById(R.id.aso_button_2);
            TextView mBtn3 = form.findViewById(R.id.aso_button_3);
            mMessage.setText(mConfig.getMessage());
            mBtn1.setText(mConfig.getTextBtn1());
            mBtn2.setText(mConfig.getTextBtn2());
            mBtn3.setText(mConfig.getTextBtn3());
            mBtn1.setOnClickListener(view -> {
                String link = mConfig.getLinkBtn1();
                // A null or empty link skips navigation, but the dialog still closes.
                if(link!=null && !link.isEmpty())
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                dismiss();
            });
            mBtn2.setOnClickListener(view -> {
                String link = mConfig.getLinkBtn2();
                if(link!=null && !link.isEmpty()){
                    // Any "@" picks email: a link such as name@host goes into EXTRA_EMAIL and a
                    // chooser opens, and a device with no mail app shows a toast instead of
                    // crashing.
                    if(link.contains("@")){
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{link});
                        String chooserTitle = "Invia un feedback";
                        try {
                            startActivity(Intent.createChooser(intent, chooserTitle));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "Nessun client email installato sul dispositivo.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                }
                dismiss();
            });
            mBtn3.setOnClickListener(view -> {
                mConfig.setRimandato(true);
                dismiss();
            });
        }
        return dialog;
    }
}
