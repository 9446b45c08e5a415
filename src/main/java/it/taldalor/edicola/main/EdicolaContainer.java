/*
 * Hosts the newsstand's screens in one fragment container and routes the side menu, notifications,
 * search results and issue taps to them. onCreate builds the shared menu in Utils.appMenu and the
 * billing client; on a fresh start it then shows the first screen, counts the opening, and replays
 * the archive request and the launch notification. Opening an issue goes through apriIssue, which
 * may ask the server for permission on a background thread and then starts the reader, shows the
 * paywall or shows a toast. Login, logout and long absences rebuild the menu, or the whole app
 * through SplashScreen.
 */
package it.taldalor.edicola.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.taldalor.edicola.R;
import it.taldalor.edicola.archivioarretrati.ArchivioArretrati;
import it.taldalor.edicola.avvisami.Avvisami;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.edizioniscaricate.EdizioniScaricate;
import it.taldalor.edicola.memoriaoccupata.MemoriaOccupata;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.menu.MenuDrawer;
import it.taldalor.edicola.news.News;
import it.taldalor.edicola.preferiti.Preferiti;
import it.taldalor.edicola.profilo.Profilo;
import it.taldalor.edicola.ricerca.Ricerca;
import it.taldalor.edicola.ricerca.RicercaActivity;
import it.taldalor.edicola.utils.Utils;
import it.taldalor.edicola.views.PaywallDialog;
import it.taldalor.flipper.Flipper;
import it.taldalor.inapppurchase.InAppPurchases;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.edicola.views.TutorialDialog;
import it.taldalor.utility.SharedPrefUtility;
import it.taldalor.edicola.views.LoginDialog;
import it.taldalor.edicola.views.RedeemDialog;
import it.taldalor.edicola.webchild.WebChildFragment;
import it.taldalor.utility.Utility;
import it.valvatec.cache.AppSettings;
import it.valvatec.rest.CallAPI;
import it.valvatec.rest.model.auth.AuthIssueResponse;
import it.valvatec.rest.model.auth.Paywall;
import it.valvatec.rest.model.menu.MenuItem;

/**
 * Main activity: the side menu (Utils.appMenu) and the container of the newsstand's screens.
 */
public class EdicolaContainer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicolacontainer);

        // Utils.appMenu is a static shared with the screens; it is reassigned on every creation of
        // this activity, so it refers to the drawer of the live one.
        Utils.appMenu = new MenuDrawer(this);
        Utils.appMenu.setOnItemClickListener(onMenuClick);
        Utils.appMenu.setLoginButtons(this);

        // The billing client lives as long as this activity: the paywall uses it, and onDestroy
        // releases it.
        inAppPurchases = new InAppPurchases(this, onBillingConnection);

        // On recreation the fragment manager restores the screens already shown, so the first
        // screen, the opening count, the archive request and the notification run only on a fresh
        // start; otherwise they would be stacked or counted twice. The first screen is added
        // without a back-stack entry, so back from it leaves the activity.
        if (savedInstanceState == null) {
            // Offline (the server could not be reached at the start) the downloaded editions come first.
            if (ApplicationDS.getInstance().isApplicationOffline())
                mostra(new EdizioniScaricate(), false);
            else
                apriEdicola(false);
            apertura();
            // The reader's archive button starts this activity again (CLEAR_TOP) with this extra.
            if (getIntent().getBooleanExtra(Flipper.FROM_FLIPPER_TO_ARCHIVE, false))
                apriArchivio();
            // Runs after the first screen is in place, so a notification's screen is pushed on top
            // of it and back returns there.
            apriNotifica();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.appMenu.onResume();
    }

    /**
     * An opening of the app, counted in the aso_config preferences: the tutorial on the first run,
     * the ASO prompt on the opening the configuration names (nApertureRimando after "later").
     */
    private void apertura() {
        SharedPreferences prefs = getSharedPreferences(AsoConfig.ASO_PREFS_PATH, MODE_PRIVATE);
        // The count is raised and saved before the tutorial check, so the first opening counts as
        // 1 even when it only shows the tutorial.
        int aperture = prefs.getInt(AsoConfig.APERTURE_FATTE, 0) + 1;
        prefs.edit().putInt(AsoConfig.APERTURE_FATTE, aperture).apply();
        if (SharedPrefUtility.getInstance().getTutorial()) {
            SharedPrefUtility.getInstance().setTutorial(false);
            new TutorialDialog().show(getSupportFragmentManager(), "tutorial");
            // Returning here keeps the tutorial and the ASO prompt from appearing in the same
            // opening.
            return;
        }
        AsoConfig aso = ApplicationDS.getInstance().getAsoConfiguration();
        // Equality, rather than at-least, means the prompt appears on exactly one opening: with
        // nAperture 3 it shows on the third opening and not on the fourth. After a postponement,
        // the same running count is compared with nApertureRimando instead.
        if (aso != null && aso.isActive() && aperture == (aso.isRimandato() ? aso.getnApertureRimando() : aso.getnAperture()))
            new AsoDialog(aso).show(getSupportFragmentManager(), "aso");
    }

    /** Going to the background starts the timer that checkReload reads on return. */
    @Override
    protected void onStop() {
        super.onStop();
        ApplicationDS.getInstance().startBackgroundTime();
    }

    /** Back after more than 30 minutes: everything is loaded again through SplashScreen. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (ApplicationDS.getInstance().checkReload())
            ricarica();
    }

    /** Back leaves the screen of the selected menu entry, which then answers a tap again. */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setItemActive(-1);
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
            // Entries without an action do nothing.
            if (action == null)
                return;
            // The newsstand replaces the current screen without a back-stack entry, as at start.
            if (action.equals(MenuBuilder.ACTION_EDICOLA))
                apriEdicola(false);
            // Both login entries and the logout entry open the same dialog, which shows login or
            // logout depending on the current state, and refresh the current screen afterwards.
            if (action.equals(MenuBuilder.ACTION_MENU_LOGIN) || action.equals(MenuBuilder.ACTION_MENU_LOGOUT) || action.equals(MenuBuilder.ACTION_LOGIN))
                apriLogin(true);
            else if (action.startsWith(MenuBuilder.ACTION_WEB + "."))
                apriWeb(action);
            if (action.equals(MenuBuilder.ACTION_NEWS) || action.equals(MenuBuilder.ACTION_NEWSFEED))
                mostra(new News(), true);
            if (action.equals(MenuBuilder.ACTION_PROFILO))
                mostra(new Profilo(), true);
            if (action.equals(MenuBuilder.ACTION_ARCHIVIO))
                apriArchivio();
            if (action.equals(ACTION_RICERCA))
                apriRicerca();
            if (action.equals(MenuBuilder.ACTION_AVVISAMI))
                mostra(new Avvisami(), true);
            if (action.equals(MenuBuilder.ACTION_PREFERITI))
                mostra(new Preferiti(), true);
            if (action.equals(MenuBuilder.ACTION_SCARICATI))
                apriEdizioniScaricate();
            if (action.equals(MenuBuilder.ACTION_MEMORIA))
                mostra(new MemoriaOccupata(), true);
            // The offline menu's entry restarts through SplashScreen, which tries the server
            // again.
            if (action.equals(MenuBuilder.ACTION_OFFLINE))
                ricarica();
        }
    };

    /**
     * Shows the newsstand: SEdicola on phones, Edicola on tablets. With addToBackStack the
     * previous screen stays reachable with back.
     */
    public void apriEdicola(boolean addToBackStack) {
        Fragment fragment;
        // Utility.isNormalScreen picks the phone layout; both fragments get the same news-click
        // handler.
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

    /**
     * A news link opens in the in-app web view with its bar hidden, on the back stack, so back
     * returns to the newsstand.
     */
    private final Edicola.onNewsClickListener onNewsClick = link -> apriWebChild(link, true);

    private void mostra(Fragment fragment, boolean addToBackStack) {
        // replace removes whatever fragment the container holds, so only one screen is live at a
        // time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    public void apriIssue(String newspaper, String edition, String issue, String issueDate, String issueDescription, int position) {
        // Page 0 and articleId -1 open the issue at its first page with no article selected.
        apriIssue(newspaper, edition, issue, issueDate, issueDescription, 0, position, -1);
    }

    /**
     * Opens the issue at the given page (0 for the first) and, when articleId is not -1, that
     * article. While Config.CONTROLLO_AUTH is set the server must allow the issue first.
     */
    public void apriIssue(String newspaper, String edition, String issue, String issueDate, String issueDescription, int page, int position, int articleId) {
        // The permission check needs the server, so when offline, or with the check turned off,
        // the reader opens at once.
        if (!Config.CONTROLLO_AUTH || ApplicationDS.getInstance().isApplicationOffline()) {
            apriSfogliatore(newspaper, edition, issue, issueDate, page, articleId);
            return;
        }
        // The auth call is a blocking network request, so it runs off the main thread; its outcome
        // is handled back on the UI thread because it shows activities, dialogs or toasts.
        new Thread(() -> {
            AuthIssueResponse auth = CallAPI.authIssue(this, newspaper, edition, issueDate);
            AuthIssueResponse.Result result = auth != null ? auth.getResult() : null;
            // Each step is null-checked, so a failed call, an empty result or missing data all end
            // with paywall null and fall to the toast branch.
            Paywall paywall = result != null && result.getData() != null ? result.getData().getPaywall() : null;
            runOnUiThread(() -> {
                if (paywall != null && Boolean.TRUE.equals(paywall.getAllowed())) {
                    // Stored before the reader starts, because apriSfogliatore reads the
                    // multimedia flag back through AppSettings.getEnAllowed.
                    AppSettings.setEnAllowed(this, Boolean.TRUE.equals(paywall.getMultimediaAllowed()));
                    apriSfogliatore(newspaper, edition, issue, issueDate, page, articleId);
                } else if (paywall != null && AUTH_NO_PURCHASE.equals(result.getCode())) {
                    // result cannot be null when this runs, since the non-null paywall was read
                    // from it.
                    apriPaywall(newspaper, edition, issue, issueDate, position, paywall.getSku());
                } else {
                    String msg = result != null ? result.getMsg() : null;
                    // The server's message is preferred; the local issue_not_available text covers
                    // a missing one.
                    Toast.makeText(this, msg != null ? msg : getString(R.string.issue_not_available), Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    private void apriSfogliatore(String newspaper, String edition, String issue, String issueDate, int page, int articleId) {
        // Without an ads configuration, the reader gets null ad ids and 0 swipes.
        AdsConfig ads = ApplicationDS.getInstance().getAdsConfiguration();
        Flipper.startActivity(this, newspaper, edition, issue, issueDate, page, false, articleId,
                AppSettings.getEnAllowed(this), UUIDHandler.getDeviceId(this), false,
                ads != null ? ads.getIdInterstitial() : null, ads != null ? ads.getIdSfoglio() : null, ads != null ? ads.getnSwipe() : 0);
    }

    /** The server's refusal of an issue that has not been bought. */
    private static final String AUTH_NO_PURCHASE = "AUTH_FOR_ISSUE_KO_NO_AUTH";

    private InAppPurchases inAppPurchases;

    /**
     * A failed connection is only logged; the paywall can still be opened with this same client.
     */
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
        // Released before super.onDestroy, while the activity is still intact.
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
        // The dialog gets this activity's billing client.
        PaywallDialog paywall = new PaywallDialog(inAppPurchases);
        paywall.setArguments(args);
        paywall.setPaywallCallback(new PaywallDialog.PaywallCallback() {
            @Override
            public void onSingleCopySelected(String productPrice) {
                // The purchase carries the sku together with newspaper, edition, issue date and
                // the saved login token.
                inAppPurchases.openPurchase(sku, newspaper, edition, issueDate, AppSettings.getToken(EdicolaContainer.this), productPrice, false);
            }

            @Override
            public void onRecoverySelected() {
                inAppPurchases.restorePurchases(sku, newspaper, edition, issueDate, AppSettings.getToken(EdicolaContainer.this), null, null);
            }

            @Override
            public void onLoginSelected() {
                apriLogin(true);
            }
        });
        paywall.show(getSupportFragmentManager(), PaywallDialog.TAG);
    }

    /** The menu data's action for the search (MenuBuilder has no constant for it). */
    static final String ACTION_RICERCA = "open.ricerca";
    /**
     * Request code that ties the search's result to onActivityResult.
     */
    static final int RICHIESTA_RICERCA = 8001;

    /** Opens the search across the archive; the article chosen there comes to onActivityResult. */
    public void apriRicerca() {
        startActivityForResult(new Intent(this, RicercaActivity.class), RICHIESTA_RICERCA);
    }

    /**
     * A search result opens the reader at its page and article; when that reader closes, the
     * search opens again with the words and dates RicercaActivity kept in ApplicationDS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RICHIESTA_RICERCA && resultCode == RESULT_OK && data != null) {
            // The flag is set before the reader starts, so that the reader's return with
            // Flipper.REQUEST_CODE reopens the search.
            ApplicationDS.getInstance().setOpenRicerca(true);
            // With position -1, a paywall reached from a search never counts as the newest issue,
            // so the subscription is not offered; the description is empty.
            apriIssue(data.getStringExtra("newspaper"), data.getStringExtra("edition"), data.getStringExtra("issue"),
                    data.getStringExtra("date"), "", data.getIntExtra("page", 0), -1, data.getIntExtra("articleId", -1));
        } else if (requestCode == Flipper.REQUEST_CODE && ApplicationDS.getInstance().getOpenRicerca()) {
            apriRicerca();
        }
    }

    public void visualizzaMenu() {
        // Menu mode: the drawer icon shows and the drawer can be opened; visualizzaBack hides the
        // icon and locks the drawer.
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

    /**
     * Shows LoginDialog: the login form, or the logout when logged in. After a login or a logout
     * the menu is built again from the server, with its login or logout entry, and with
     * aggiornaSchermata the current screen is built again too, so that it shows the new user.
     */
    public void apriLogin(boolean aggiornaSchermata) {
        LoginDialog loginDialog = new LoginDialog();
        // Runs only after a completed login or logout; aggiornaSchermata is captured from the
        // call.
        loginDialog.setLoginCallback(() -> {
            aggiornaMenu();
            if (aggiornaSchermata)
                aggiornaSchermata();
        });
        loginDialog.show(getSupportFragmentManager(), "login");
    }

    private void aggiornaMenu() {
        // The login buttons change at once from local state, before the slower rebuild from the
        // server.
        refreshMenuButtons();
        new Thread(() -> {
            // A true result from createMenu is treated as failure here, as in SplashScreen, and
            // leaves the old items in place.
            if (MenuBuilder.createMenu(this))
                return;
            runOnUiThread(() -> {
                Utils.appMenu.getAdapter().setItems(ApplicationDS.getInstance().getMenuItems());
                // 1 is the level the adapter starts at; this filters and redraws the new items.
                Utils.appMenu.getAdapter().setCurrentVisibility(1);
                // The item positions may have changed, so no entry stays marked as active.
                setItemActive(-1);
            });
        }).start();
    }

    private void aggiornaSchermata() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current == null)
            return;
        // Detaching and attaching the same instance destroys and recreates its view, so it is
        // redrawn for the new user while its arguments are kept; commitNow runs each step at once,
        // in this order.
        getSupportFragmentManager().beginTransaction().detach(current).commitNow();
        getSupportFragmentManager().beginTransaction().attach(current).commitNow();
    }

    /**
     * Shows a web page. hideButton hides the back/forward/reload bar and sends links to other
     * domains to an outside app (WebChild).
     */
    public void apriWebChild(String url, boolean hideButton) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("hide_button", hideButton);
        WebChildFragment fragment = new WebChildFragment();
        fragment.setArguments(args);
        mostra(fragment, true);
    }

    private static final String SERVIZIO_REDEEM = "redeem";

    /**
     * A menu web entry open.webview.<service>: the page of the service, from conf/service/<service>;
     * the redeem service opens in RedeemDialog, any other in WebChildFragment.
     */
    private void apriWeb(String action) {
        Bundle args = new Bundle();
        args.putString("action", action);
        // The service is the third dot-separated part: open.webview.redeem splits into open,
        // webview and redeem. The action needs at least three parts, or this index fails.
        if (SERVIZIO_REDEEM.equals(action.split("\\.")[2])) {
            RedeemDialog redeem = new RedeemDialog();
            redeem.setArguments(args);
            redeem.show(getSupportFragmentManager(), "redeem");
            // The dialog leaves the current screen in place, so the redeem entry is unmarked and
            // can be tapped again.
            setItemActive(-1);
        } else {
            WebChildFragment fragment = new WebChildFragment();
            fragment.setArguments(args);
            mostra(fragment, true);
        }
    }

    /**
     * The push that started the app, as SplashScreen passed it on: a keyword alert (isReceiver)
     * shows Ricerca in receiver mode, listing the articles of that issue that match the user's
     * keywords (the search needs the server); a notification's issue (NotificationData, used
     * once) opens in the reader.
     */
    private void apriNotifica() {
        // When offline, the keyword alert is skipped and only a stored NotificationData is
        // considered.
        if (getIntent().getBooleanExtra("isReceiver", false) && !ApplicationDS.getInstance().isApplicationOffline()) {
            Ricerca ricerca = new Ricerca();
            // All the launch extras go along: isReceiver plus the NEWSPAPER, EDITION and ISSUE
            // that SplashScreen copied.
            ricerca.setArguments(getIntent().getExtras());
            mostra(ricerca, true);
            return;
        }
        NotificationData data = ApplicationDS.getInstance().getNotificationData();
        if (data == null)
            return;
        // Cleared first, so that a later call does not open the same notification again.
        ApplicationDS.getInstance().setNotificationData(null);
        // Goes through the short overload: first page, no article, and position -1, so the issue
        // is not treated as the newest one.
        apriIssue(data.getNewspaper(), data.getEdition(), data.getIssue(), data.getDdtm(), "", -1);
    }

    /**
     * Shows the archive of back issues and downloaded issues; back returns to the previous screen.
     * A new opening starts without the back issues of the previous one.
     */
    public void apriArchivio() {
        ApplicationDS.getInstance().setArretrati(null);
        mostra(new ArchivioArretrati(), true);
    }

    /** Shows the downloaded editions; back returns to the previous screen. */
    public void apriEdizioniScaricate() {
        mostra(new EdizioniScaricate(), true);
    }

    /** Empties the back stack, down to the first screen. */
    public void removeAllFromBackStack() {
        // With a null name and POP_BACK_STACK_INCLUSIVE, every entry is popped; the first screen,
        // added without a back-stack entry, stays.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Marks the menu entry at this index as the active one; -1 marks none, for a screen that the
     * menu did not open (and whose entry then answers a tap again).
     */
    public void setItemActive(int position) {
        Utils.appMenu.setSelectedItem(position);
    }

    /**
     * Everything is loaded again through SplashScreen: after a long pause, and as the offline
     * menu's way back online.
     */
    private void ricarica() {
        startActivity(new Intent(this, SplashScreen.class));
        // Finishing keeps this activity from staying under the new SplashScreen and the
        // EdicolaContainer it will start.
        finish();
    }
}
