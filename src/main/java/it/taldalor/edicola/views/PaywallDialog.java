/*
 * Builds a full-screen, bottom-anchored paywall from arguments that give the issue date, whether
 * it is the month's last issue, the package name and one product SKU. While the dialog is being
 * created, it asks the injected InAppPurchases for that SKU's price. When a price comes back, it
 * is stored and written, with the formatted date, into the single-copy item. Clicks go to a
 * PaywallCallback set through setPaywallCallback, with the stored price passed for the single
 * copy, and every click ends by dismissing the dialog. Login controls and the footer are hidden
 * when AppSettings reports a logged-in user.
 */
package it.taldalor.edicola.views;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import it.valvatec.cache.AppSettings;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.inapppurchase.InAppPurchases;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog che raccoglie gli elementi della Paywall
 */

public class PaywallDialog extends AppCompatDialogFragment implements View.OnClickListener {

    public static String TAG = "PaywallDialog";

    //Callbacks
    private PaywallCallback paywallCallback;
    private InAppPurchases inAppPurchases;

    /**
     * Filled with the SKU argument in onCreateDialog and passed as a list to getPrices, which
     * takes a list of SKUs.
     */
    ArrayList<String> sku = new ArrayList<>();
    HashMap<String, String> skuPrice = new HashMap<>();
    private TextView paywall_item_singola;
    private TextView paywall_ripristina;
    private Handler handler;
    /**
     * Stays null until getPrices returns a non-empty list, so a single-copy click before then
     * hands null to onSingleCopySelected.
     */
    private String productPrice = null;
    private String packageName;

    public PaywallDialog(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    public void setPaywallCallback(PaywallCallback paywallCallback) {
        this.paywallCallback = paywallCallback;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Both dimensions are MATCH_PARENT, so the window spans the whole screen instead of
        // wrapping the inflated layout.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        handler = new Handler();
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requesting no title for the dialog frame
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Removing background overlay
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // setting dialog frame layout
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Anchors the window at the bottom and clears FLAG_DIM_BEHIND, so the screen behind the
        // paywall is not darkened.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        // Layout View and elements
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // setting the layout view
        View layoutView = layoutInflater.inflate(R.layout.activity_paywall, null);
        dialog.setContentView(layoutView);

        paywall_item_singola = layoutView.findViewById(R.id.paywall_item_singola);
        paywall_ripristina = layoutView.findViewById(R.id.paywall_ripristina);

        final Resources res = getResources();

        String issueDate = getArguments().getString("ISSUE_DESCRIPTION");
        // ISSUE_DESCRIPTION must hold at least eight characters laid out as YYYYMMDD, or substring
        // throws; the pieces are reordered to DD/MM/YYYY for the single-copy text.
        String formattedDate = String.format("%s/%s/%s", issueDate.substring(6, 8), issueDate.substring(4, 6), issueDate.substring(0, 4));

        boolean isLastIssueOfTheMonth = getArguments().getBoolean("IS_LAST_ISSUE");

        // PACKAGE_NAME and SKU go straight into the price request below; a missing SKU argument
        // adds null to the list.
        packageName = getArguments().getString("PACKAGE_NAME");
        sku.add(getArguments().getString("SKU"));

        // Dynamic Paywall Description
        String description;
        // Logged-in users get a different subtitle, and either string is parsed as HTML before it
        // is shown.
        if (AppSettings.isLogged(getContext())) {
            description = res.getString(R.string.paywall_subtitle_logged_in);

        } else {
            description = res.getString(R.string.paywall_subtitle);
        }

        TextView tvDescription = layoutView.findViewById(R.id.paywall_subtitle);
        Spanned spanned = Html.fromHtml(description);

        tvDescription.setText(spanned);

        if (AppSettings.isLogged(getActivity())) {
            layoutView.findViewById(R.id.footerText).setVisibility(View.GONE);
            layoutView.findViewById(R.id.login_button).setVisibility(View.GONE);
        }

        /**** SETTING CLICK LISTENERS ****/
        layoutView.findViewById(R.id.paywall_close).setOnClickListener(this);
        paywall_item_singola.setOnClickListener(this);
        paywall_ripristina.setOnClickListener(this);
        // The subscription item is shown and made clickable only for the month's last issue; its
        // clicks, like the preview's, reach no callback and just close the dialog.
        if (isLastIssueOfTheMonth) {
            layoutView.findViewById(R.id.paywall_item_abbonamento).setVisibility(View.VISIBLE);
            layoutView.findViewById(R.id.paywall_item_abbonamento).setOnClickListener(this);
        }
        layoutView.findViewById(R.id.paywall_item_preview).setOnClickListener(this);

        if (AppSettings.isLogged(getActivity()))
            layoutView.findViewById(R.id.login_button).setVisibility(View.GONE);
        else
            layoutView.findViewById(R.id.login_button).setOnClickListener(this);

        // Requests the "inapp" product type. Only the first returned price is used; a null or
        // empty list leaves the layout's text in place, and a failure is only logged.
        inAppPurchases.getPrices(packageName, sku, "inapp", new InAppPurchases.PricesCompletion() {
            @Override
            public void onSuccess(List<String> prices) {
                if (prices != null && prices.size() > 0) {
                    productPrice = prices.get(0);
                    paywall_item_singola.setText(String.format(res.getString(R.string.paywall_single_copy_item), formattedDate, productPrice));
                }
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, message);
            }
        });

        LinearLayout paywallFooter = layoutView.findViewById(R.id.paywall_footer);
        // The footer is hidden for logged-in users; this check passes the application instance as
        // context.
        if (AppSettings.isLogged(ApplicationDS.getInstance())) {
            paywallFooter.setVisibility(View.GONE);
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Without a callback no selection is reported, but the dialog is still dismissed at the
        // end; ids are matched against the views registered in onCreateDialog.
        if (paywallCallback != null) {
            if (v.getId() == R.id.paywall_item_singola) {
                paywallCallback.onSingleCopySelected(productPrice);
            } else if (v.getId() == R.id.paywall_ripristina) {
                paywallCallback.onRecoverySelected();
            } else if (v.getId() == R.id.paywall_item_abbonamento || v.getId() == R.id.paywall_item_preview) {

            } else if (v.getId() == R.id.login_button) {
                paywallCallback.onLoginSelected();
            } else if (v.getId() == R.id.paywall_close) {
                dismiss();
            }
        }
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * Implemented by the host to act on the user's choice; each method is called from onClick just
     * before the dialog dismisses itself.
     */
    public interface PaywallCallback {
        void onSingleCopySelected(String productPrice);

        void onRecoverySelected();

        void onLoginSelected();
    }
}
