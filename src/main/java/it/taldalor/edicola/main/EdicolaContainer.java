package it.taldalor.edicola.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.menu.MenuDrawer;
import it.taldalor.edicola.ricerca.RicercaActivity;
import it.taldalor.edicola.utils.Utils;
import it.taldalor.flipper.Flipper;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.edicola.views.TutorialDialog;
import it.taldalor.utility.SharedPrefUtility;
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

        if (savedInstanceState == null)
            apriEdicola(false);
        if (savedInstanceState == null)
            apertura();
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
        SharedPreferences prefs = getSharedPreferences(AsoConfig.ASO_PREFS_PATH, 0);
        int aperture = prefs.getInt(AsoConfig.APERTURE_FATTE, 0) + 1;
        prefs.edit().putInt(AsoConfig.APERTURE_FATTE, aperture).apply();
        if (SharedPrefUtility.getInstance().getTutorial()) {
            SharedPrefUtility.getInstance().setTutorial(false);
            new TutorialDialog().show(getSupportFragmentManager(), "tutorial");
            return;
        }
        AsoConfig aso = ApplicationDS.getInstance().getAsoConfiguration();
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
        if (ApplicationDS.getInstance().checkReload()) {
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        }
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
            if (action.equals(ACTION_RICERCA))
                apriRicerca();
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

    /** The menu data's action for the search (MenuBuilder has no constant for it). */
    static final String ACTION_RICERCA = "open.ricerca";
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
            ApplicationDS.getInstance().setOpenRicerca(true);
            apriIssue(data.getStringExtra("newspaper"), data.getStringExtra("edition"), data.getStringExtra("issue"),
                    data.getStringExtra("date"), "", data.getIntExtra("page", 0), -1, data.getIntExtra("articleId", -1));
        } else if (requestCode == Flipper.REQUEST_CODE && ApplicationDS.getInstance().getOpenRicerca()) {
            apriRicerca();
        }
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
