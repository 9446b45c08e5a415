package it.taldalor.edicola.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.menu.MenuDrawer;
import it.taldalor.edicola.utils.Utils;
import it.taldalor.edicola.views.PaywallDialog;
import it.taldalor.flipper.Flipper;
import it.taldalor.inapppurchase.InAppPurchases;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;
import it.valvatec.cache.AppSettings;
import it.valvatec.rest.CallAPI;
import it.valvatec.rest.model.auth.AuthIssueResponse;
import it.valvatec.rest.model.menu.MenuItem;

/**
 * Main activity: the side menu (Utils.appMenu) and the container of the newsstand's screens.
 */
public class EdicolaContainer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicolacontainer);

        Utils.appMenu = new MenuDrawer(this);
        Utils.appMenu.setOnItemClickListener(onMenuClick);
        Utils.appMenu.setLoginButtons(this);

        inAppPurchases = new InAppPurchases(this, onBillingConnection);

        if (savedInstanceState == null)
            apriEdicola(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.appMenu.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Utils.appMenu.onSaveInstanceState(outState);
    }

    private final MenuDrawer.OnItemClick onMenuClick = new MenuDrawer.OnItemClick() {
        @Override
        public void onClick(MenuItem item, int position) {
            String action = item.getAction();
            if (action == null)
                return;
            if (action.equals(MenuBuilder.ACTION_EDICOLA))
                apriEdicola(false);
        }
    };

    /**
     * Shows the newsstand: SEdicola on phones, Edicola on tablets. With addToBackStack the
     * previous screen stays reachable with back.
     */
    public void apriEdicola(boolean addToBackStack) {
        Fragment fragment;
        if (Utility.isNormalScreen(this)) {
            SEdicola sEdicola = new SEdicola();
            sEdicola.setNewsClickListener(onNewsClick);
            fragment = sEdicola;
        } else {
            Edicola edicola = new Edicola();
            edicola.setNewsClickListener(onNewsClick);
            fragment = edicola;
        }
        mostra(fragment, addToBackStack);
    }

    private final Edicola.onNewsClickListener onNewsClick = newsId -> { };

    private void mostra(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        else
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void apriIssue(String newspaper, String edition, String issue, String issueDate, String issueDescription, int position) {
        apriIssue(newspaper, edition, issue, issueDate, issueDescription, 0, position, -1);
    }

    /**
     * Opens the issue at the given page (0 for the first) and, when articleId is not -1, that
     * article. While Config.CONTROLLO_AUTH is set the server must allow the issue first.
     */
    public void apriIssue(String newspaper, String edition, String issue, String issueDate, String issueDescription, int page, int position, int articleId) {
        if (!Config.CONTROLLO_AUTH || ApplicationDS.getInstance().isApplicationOffline()) {
            apriSfogliatore(newspaper, edition, issue, issueDate, page, articleId);
            return;
        }
        new Thread(() -> {
            AuthIssueResponse auth = CallAPI.authIssue(this, newspaper, edition, issueDate);
            runOnUiThread(() -> {
                if (auth != null && auth.getResult() != null && auth.getResult().getData() != null
                        && auth.getResult().getData().getPaywall() != null
                        && Boolean.TRUE.equals(auth.getResult().getData().getPaywall().getAllowed())) {
                    AppSettings.setEnAllowed(this, Boolean.TRUE.equals(auth.getResult().getData().getPaywall().getMultimediaAllowed()));
                    apriSfogliatore(newspaper, edition, issue, issueDate, page, articleId);
                } else if (auth != null && auth.getResult() != null && AUTH_NO_PURCHASE.equals(auth.getResult().getCode())
                        && auth.getResult().getData() != null && auth.getResult().getData().getPaywall() != null) {
                    apriPaywall(newspaper, edition, issue, issueDate, position, auth.getResult().getData().getPaywall().getSku());
                } else {
                    String msg = auth != null && auth.getResult() != null ? auth.getResult().getMsg() : null;
                    Toast.makeText(this, msg != null ? msg : getString(R.string.issue_not_available), Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    private void apriSfogliatore(String newspaper, String edition, String issue, String issueDate, int page, int articleId) {
        AdsConfig ads = ApplicationDS.getInstance().getAdsConfiguration();
        Flipper.startActivity(this, newspaper, edition, issue, issueDate, page, false, articleId,
                AppSettings.getEnAllowed(this), UUIDHandler.getDeviceId(this), false,
                ads != null ? ads.getIdInterstitial() : null, ads != null ? ads.getIdSfoglio() : null, ads != null ? ads.getnSwipe() : 0);
    }

    /** The server's refusal of an issue that has not been bought. */
    private static final String AUTH_NO_PURCHASE = "AUTH_FOR_ISSUE_KO_NO_AUTH";

    private InAppPurchases inAppPurchases;

    private final InAppPurchases.ClientConnected onBillingConnection = new InAppPurchases.ClientConnected() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onConnectionFailed(String error) {
            Log.w("EdicolaContainer", "Billing: " + error);
        }
    };

    @Override
    protected void onDestroy() {
        inAppPurchases.onDestroy();
        super.onDestroy();
    }

    /**
     * The paywall of an issue the server refused for want of a purchase (issue is its yyyyMMdd
     * date, sku the store product the server names). The single copy goes to the store's purchase
     * flow and restore to the store's purchases, which InAppPurchases reports to the server; the
     * issue opens only when the server allows it at a later tap. Login goes the way of the menu's
     * login entry. The subscription is offered with the newest issue (position 0).
     */
    private void apriPaywall(String newspaper, String edition, String issue, String issueDate, int position, String sku) {
        Bundle args = new Bundle();
        args.putString("ISSUE_DESCRIPTION", issue);
        args.putBoolean("IS_LAST_ISSUE", position == 0);
        args.putString("PACKAGE_NAME", getPackageName());
        args.putString("SKU", sku);
        PaywallDialog paywall = new PaywallDialog(inAppPurchases);
        paywall.setArguments(args);
        paywall.setPaywallCallback(new PaywallDialog.PaywallCallback() {
            @Override
            public void onSingleCopySelected(String productPrice) {
                inAppPurchases.openPurchase(sku, newspaper, edition, issueDate, AppSettings.getToken(EdicolaContainer.this), productPrice, false);
            }

            @Override
            public void onRecoverySelected() {
                inAppPurchases.restorePurchases(sku, newspaper, edition, issueDate, AppSettings.getToken(EdicolaContainer.this), null, null);
            }

            @Override
            public void onLoginSelected() {
                MenuItem login = new MenuItem();
                login.setAction(MenuBuilder.ACTION_MENU_LOGIN);
                onMenuClick.onClick(login, -1);
            }
        });
        paywall.show(getSupportFragmentManager(), PaywallDialog.TAG);
    }

    public void visualizzaMenu() {
        Utils.appMenu.setIconVisiblity(View.VISIBLE);
        Utils.appMenu.unlock();
    }

    public void visualizzaBack() {
        Utils.appMenu.setIconVisiblity(View.GONE);
        Utils.appMenu.lock();
    }

    public void refreshMenuButtons() {
        Utils.appMenu.setLoginButtons(this);
    }
}
