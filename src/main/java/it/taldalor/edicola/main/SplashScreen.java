/*
 * Runs one blocking sequence of server calls on a background thread and stores the results in
 * ApplicationDS and AppSettings. The configuration map comes first, since the feed, ads and ASO
 * values are read from it; then come the newsstand, the news feed, the device status, the menu and
 * the login cookies. Any exception along the way ends the sequence and marks the app offline with
 * no menu items. Either way, the UI thread then starts EdicolaContainer, passing on the
 * notification that launched the app, and finishes this activity.
 */
package it.taldalor.edicola.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import it.taldalor.edicola.R;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.views.LoginDialog;
import it.valvatec.cache.AppSettings;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.ApiEndpointInterfaces;
import it.valvatec.rest.CallAPI;
import it.valvatec.rest.model.edicola.EdicolaResponse;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.valvatec.rest.model.news.NewsResponse;
import it.valvatec.rest.response.KabotoData;
import it.valvatec.rest.response.KabotoResponse;
import it.taldalor.utility.DSLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Launcher: loads configuration, newsstand, news, device status and menu into ApplicationDS and
 * AppSettings on a background thread, then opens EdicolaContainer. When the server can't be
 * reached the application goes offline.
 */
public class SplashScreen extends AppCompatActivity {

    private static final String TAG = "SplashScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Android does not allow blocking network calls on the main thread, so the whole load runs
        // on a plain thread.
        new Thread(this::carica).start();
    }

    private void carica() {
        ApplicationDS app = ApplicationDS.getInstance();
        // Online unless the server can't be reached now (also after a reload from offline).
        app.setApplicationOffline(false);
        try {
            // The same default parameters go with every call.
            ApiEndpointInterfaces api = ApiEndPointHandler.getApiService(this);
            Map<String, String> params = ApiEndPointHandler.getDefaultParams(this);

            // execute() runs the call synchronously; a null body or result is turned into an
            // IOException, so it takes the offline path.
            KabotoResponse conf = api.getConfService(params).execute().body();
            if (conf == null || conf.getResult() == null)
                throw new IOException("conf/service");
            Map<String, String> c = new HashMap<>();
            // An entry's url wins over its value; keys that are absent from the reply come out
            // null when read below.
            for (KabotoData d : conf.getResult().getData())
                c.put(d.getKey(), d.getUrl() != null ? d.getUrl() : d.getValue());
            app.setFeed_url(c.get("feed"));
            app.setRegisterUrl(c.get("register"));
            app.setRecover_password_url(c.get("recover_password"));
            AdsConfig ads = new AdsConfig(this);
            ads.setIdEdicola(c.get(AdsConfig.ADS_ID_EDICOLA));
            ads.setIdInterstitial(c.get(AdsConfig.ADS_ID_INTERSTITIAL));
            ads.setIdSfoglio(c.get(AdsConfig.ADS_ID_SFOGLIO));
            // A missing or non-numeric count makes parseInt throw, which also sends the app
            // offline; the same holds for the two ASO counts.
            ads.setnSwipe(Integer.parseInt(c.get(AdsConfig.ADS_N_SWIPE)));
            app.setAdsConfiguration(ads);
            AsoConfig aso = new AsoConfig(app);
            aso.setActive("1".equals(c.get("aso_active")));
            aso.setMessage(c.get("aso_message"));
            aso.setLinkBtn1(c.get("aso_link_1"));
            aso.setTextBtn1(c.get("aso_text_1"));
            aso.setLinkBtn2(c.get("aso_link_2"));
            aso.setTextBtn2(c.get("aso_text_2"));
            aso.setTextBtn3(c.get("aso_text_3"));
            aso.setnAperture(Integer.parseInt(c.get("aso_n_aperture")));
            aso.setnApertureRimando(Integer.parseInt(c.get("aso_n_aperture_rimando")));
            app.setAsoConfiguration(aso);

            EdicolaResponse edicola = api.getNewsstand(params).execute().body();
            if (edicola == null)
                throw new IOException("newsstand");
            // conCodici fills in each issue's newspaper and edition in place before the list is
            // stored.
            app.setEdicolaItems(conCodici(edicola.getNewsstand()));
            app.setLastInsertsItems(edicola.getLastInserts());

            // The feed is named by its last path segment, relative to the endpoint.
            String feed = c.get("feed");
            // For example, a feed value ending in /news/main requests the feed main. A missing
            // feed key throws here and sends the app offline.
            NewsResponse news = api.getNews(feed.substring(feed.lastIndexOf("/") + 1), params).execute().body();
            // Unlike the configuration and the newsstand, an empty news reply is tolerated and
            // only leaves the last news unset.
            if (news != null)
                app.setLastNewsItems(news.getLastNews());

            AppSettings.saveDeviceStatus(this, CallAPI.deviceStatus(this));
            // A true result from createMenu counts as failure.
            if (MenuBuilder.createMenu(this))
                throw new IOException("menu");
            LoginDialog.updateCookies(this);
        } catch (Exception e) {
            DSLog.e(TAG, "offline: " + e.getMessage());
            // Values stored before the failing step remain set; only the offline flag and the menu
            // items change here.
            app.setApplicationOffline(true);
            // MenuDrawer builds the offline menu only when there are no menu items.
            app.setMenuItems(null);
        }
        // Starting the next activity happens on the UI thread; finishing removes the splash, so
        // back does not return to it.
        runOnUiThread(() -> {
            Intent intent = new Intent(this, EdicolaContainer.class);
            passaNotifica(intent);
            startActivity(intent);
            finish();
        });
    }

    /**
     * The tapped push that started the app, passed on to EdicolaContainer: PushReceiver's keyword
     * alert (RECEIVE, with NEWSPAPER, EDITION and ISSUE) as the search receiver's extras with
     * isReceiver; a Firebase payload that names an issue (newspaper, edition, issue, ddtm) as
     * ApplicationDS's NotificationData.
     */
    private void passaNotifica(Intent intent) {
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return;
        // A keyword alert is checked first, so its extras win over any issue keys in the same
        // payload.
        if (extras.containsKey("RECEIVE")) {
            intent.putExtra("isReceiver", true);
            intent.putExtra("NEWSPAPER", extras.getString("NEWSPAPER"));
            intent.putExtra("EDITION", extras.getString("EDITION"));
            intent.putExtra("ISSUE", extras.getString("ISSUE"));
        } else if (extras.getString("issue") != null) {
            ApplicationDS.getInstance().setNotificationData(new NotificationData(extras.getString("newspaper"),
                    extras.getString("edition"), extras.getString("issue"), extras.getString("ddtm")));
        }
    }

    /**
     * Issues carry no newspaper or edition code in the reply: each gets its edition's. Only the
     * newsstand needs it here; the screens copy the codes onto the last inserts themselves.
     */
    private static List<NewsstandItem> conCodici(List<NewsstandItem> items) {
        // A null list of items, editions or issues is skipped at every level; the same list object
        // is returned, changed in place.
        if (items != null)
            for (NewsstandItem item : items)
                if (item.getEditions() != null)
                    for (Edition edition : item.getEditions())
                        if (edition.getIssues() != null)
                            for (Issue issue : edition.getIssues()) {
                                issue.setNewspaper(edition.getNewspaper());
                                issue.setEdition(edition.getEdition());
                            }
        return items;
    }
}
