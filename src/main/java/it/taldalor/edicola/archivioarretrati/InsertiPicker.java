/*
 * Lists newsstand items by name in a dialog, one tappable row each. The first item is never
 * listed, and items without editions are skipped. Tapping a row hands its name to the parent
 * ViewArchivioArretrati, asks it to select and handle that edition, then closes. setParent must be
 * called before showing, and dismissing clears the parent again.
 */
package it.taldalor.edicola.archivioarretrati;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.valvatec.rest.model.edicola.NewsstandItem;
import it.taldalor.edicola.R;

import java.util.ArrayList;
import java.util.List;

public class InsertiPicker extends AppCompatDialogFragment {

  private ArrayList<NewsstandItem> newspapers;

  private LinearLayout mLayout;

  private ViewArchivioArretrati mParent;

  /**
   * Rows are built from a copy of the list. A null list leaves newspapers unset, and the dialog
   * then closes as it is created.
   */
  public InsertiPicker(List<NewsstandItem> newspapers) {
    if (newspapers != null)
      this.newspapers = new ArrayList<>(newspapers);
  }

  /**
   * For the framework, which recreates the dialog (rotation, restored process) without the list
   * and the parent: it then closes as it is created.
   */
  public InsertiPicker() {
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    if ((getActivity() == null) || (getActivity().getLayoutInflater() == null))
      return dialog;

    // Without a list or a parent no row could act, so the dialog closes at once.
    if (newspapers == null || mParent == null) {
      dismiss();
      return dialog;
    }

    View root = getActivity().getLayoutInflater().inflate(R.layout.inserti_selection_dialog_layout, null);
    dialog.setContentView(root);

    mLayout = root.findViewById(R.id.all_supplements_layout);

    ImageView btn_close = root.findViewById(R.id.picker_close);
    btn_close.setOnClickListener(v -> dismiss());

    init();

    return dialog;
  }

  public void setParent(ViewArchivioArretrati parent) {
    mParent = parent;
  }

  private void init() {

    // Clears earlier rows so a second build does not duplicate them.
    mLayout.removeAllViews();

    // Starts at 1, so item 0 never gets a row; e.g. with three items where item 2 has no editions,
    // only item 1 is listed.
    for (int i = 1; i < newspapers.size(); i++) {

      if (newspapers.get(i).getEditions().size() == 0) continue;

      String name = newspapers.get(i).getName();

      TextView edizione = new TextView(getContext());
      edizione.setTextColor(Color.BLACK);

      edizione.setText(name);

      edizione.setOnClickListener(v -> {
        // The parent receives the row's text, which is the item name, and is called in this order
        // before the dialog closes.
        mParent.setSelectedEdizione(((TextView) v).getText().toString());
        mParent.selectEdizione();
        mParent.handleEdizione();
        dismiss();
      });

      // Height and margins are in pixels, as LayoutParams takes them.
      LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 100);
      params.gravity = Gravity.LEFT;
      params.setMargins(30, 20, 30, 10);
      edizione.setLayoutParams(params);

      mLayout.addView(edizione);
    }

  }


  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    mParent = null;
  }
}
