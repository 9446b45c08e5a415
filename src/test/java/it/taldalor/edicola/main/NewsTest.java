/*
 * Exercises the news feed, the newsstand's news carousel and the web pages opened from menu
 * entries, against a test server whose addresses come from the edicola.deploy and edicola.endpoint
 * system properties. Small helpers tap a menu entry by its action, return the fragment in the main
 * container and read the last URL a WebView was given. newsList opens the feed, waits for its
 * adapter and lays the list out at a fixed size so its rows exist. The web page tests call the
 * page's WebViewClient by hand, because the shadow WebView only records the URLs it receives.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.news.News;
import it.taldalor.edicola.news.NewsAdapterRecycler;
import it.taldalor.edicola.utils.Utils;
import it.taldalor.edicola.views.RedeemDialog;
import it.taldalor.edicola.webchild.WebChildActivity;
import it.taldalor.edicola.webchild.WebChildFragment;
import it.valvatec.cache.AppSettings;
import it.valvatec.rest.model.news.NewsData;

/** The news feed and the web pages, from the side menu and the newsstand of the running app. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Default zone saved in setUp and restored in tearDown, so forcing UTC does not leak into
     * other test classes.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // With UTC as the default zone, a feed time formats to the same day on any machine. For
        // example, 00:30 UTC would show the previous day on a machine at UTC-1.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));   // the feed's dates are UTC
        AppSettings.setToken(RuntimeEnvironment.getApplication(), null);
        AppSettings.setUsername(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Uses the same positional rule as LoginTest: adapter item i is drawer row i + 1. If several
     * items match, each is clicked in turn. If none matches, nothing is clicked and nothing fails,
     * so callers check the result themselves.
     */
    static void menuEntry(EdicolaContainer container, String action) {
        ListView drawer = container.findViewById(R.id.drawer_list);
        for (int i = 0; i < Utils.appMenu.getAdapter().getCount(); i++)
            if (action.equals(Utils.appMenu.getAdapter().getItem(i).getAction()))
                drawer.performItemClick(null, i + 1, 0);   // the header is at 0
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment now in the main container, or null if none is attached.
     */
    static Fragment current(EdicolaContainer container) {
        return container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the last URL passed to loadUrl, or null before any load.
     */
    static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    static RecyclerView newsList(EdicolaContainer container) throws InterruptedException {
        menuEntry(container, "open.news");
        assertTrue(current(container) instanceof News);
        RecyclerView list = container.findViewById(R.id.recycler_news);
        // The adapter is set once the feed is read, so a non-null adapter stands for the loaded
        // feed.
        LoginTest.waitFor("feed loaded", () -> list.getAdapter() != null);
        // Without a measure and layout pass the RecyclerView creates no child views and getChildAt
        // returns null. A 1080 by 1920 area holds the four rows read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void feedListsTheServersItemsWithTheirDates() throws Exception {
        RecyclerView list = newsList(StartTest.start());
        // The test server's feed has four items. Rows 0 and 3 carry the first and the last date,
        // so the list keeps the feed's order.
        assertEquals(4, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.titolo_news);
        TextView date = list.getChildAt(0).findViewById(R.id.desc_news);
        assertEquals("Nevicata in quota, strade aperte", title.getText().toString());
        assertEquals("16/12/2026", date.getText().toString());
        assertEquals("14/12/2026", ((TextView) list.getChildAt(3).findViewById(R.id.desc_news)).getText().toString());
    }

    @Test
    public void feedItemOpensItsLink() throws Exception {
        EdicolaContainer container = StartTest.start();
        RecyclerView list = newsList(container);
        // Row 1 is matched against item 1 of the cached feed, which holds only while the rows
        // follow the feed order.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(container) instanceof WebChildFragment);
        String link = ApplicationDS.getInstance().getLastNewsItems().get(1).link;
        // The suffix ties the link to the test server's page whatever host the server runs on.
        assertTrue(link.endsWith("/deploy/pages/notizia-traffico.html"));
        assertEquals(link, loaded(container.findViewById(R.id.webchild)));
    }

    @Test
    public void newsstandNewsOpensItsLink() throws Exception {
        EdicolaContainer container = StartTest.start();
        ViewPager carousel = container.findViewById(R.id.ultime_notizie_pager);
        carousel.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(container) instanceof WebChildFragment);
        assertEquals(ApplicationDS.getInstance().getLastNewsItems().get(0).link, loaded(container.findViewById(R.id.webchild)));
    }

    @Test
    public void webEntryLoadsTheServiceUrlWithPlaceholdersFilled() throws Exception {
        EdicolaContainer container = StartTest.start();
        menuEntry(container, "open.webview.segnalazione");
        assertTrue(current(container) instanceof WebChildFragment);
        WebView page = container.findViewById(R.id.webchild);
        // The test waits for the load instead of reading the URL at once.
        LoginTest.waitFor("page loaded", () -> loaded(page) != null);
        String url = loaded(page);
        // The property is expected to end with a slash, since "pages/" is appended directly.
        assertTrue(url, url.startsWith(System.getProperty("edicola.deploy") + "pages/segnalazione.html?appid=it.taldalor.edicola&"));
        assertTrue(url, url.contains("&model=robolectric&"));
        // No brace remains, so every placeholder in the configured URL was filled.
        assertFalse(url, url.contains("{"));
    }

    @Test
    public void redeemPageClosesOnItsCloseUrl() throws Exception {
        EdicolaContainer container = StartTest.start();
        // The redeem page needs a session, because its URL carries the user's token.
        LoginTest.loginAsMario(container);
        menuEntry(container, "open.webview.redeem");
        RedeemDialog redeem = (RedeemDialog) container.getSupportFragmentManager().findFragmentByTag("redeem");
        WebView page = redeem.getDialog().findViewById(R.id.dialog_webview);
        LoginTest.waitFor("page loaded", () -> loaded(page) != null);
        String url = loaded(page);
        assertTrue(url, url.endsWith("&token=" + AppSettings.getToken(container)));

        String html;
        // Fetches the same page from the test server with plain java.net to find the close link it
        // contains, instead of repeating that link in the test.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the first href with the dsh scheme; the assert below shows the page if none is
        // found.
        Matcher close = Pattern.compile("href=\"(dsh://[^\"]+)\"").matcher(html);
        assertTrue(html, close.find());
        // True means the client handled the URL itself rather than letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, close.group(1)));
        // Advances four seconds of looper time, enough for any delayed dismissal to run before the
        // fragment check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(container.getSupportFragmentManager().findFragmentByTag("redeem"));

        // The entry that showed the dialog shows it again.
        menuEntry(container, "open.webview.redeem");
        // The fragment is found again, so a closed dialog does not stop the same entry from
        // opening a new one.
        assertNotNull(container.getSupportFragmentManager().findFragmentByTag("redeem"));
    }

    @Test
    public void theNewsEntryOpensTheFeedAgainAfterBack() throws Exception {
        EdicolaContainer container = StartTest.start();
        newsList(container);
        // Going back from the feed must return to the newsstand, and the second newsList call
        // checks that the news entry still opens the feed.
        container.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(container) instanceof SEdicola);
        newsList(container);
    }

    @Test
    public void itemsWithoutADateOrWithAnotherPatternAreListed() {
        NewsData none = new NewsData(), other = new NewsData();
        other.lastBuildDate = "16 dicembre 2026";
        // Built directly with a no-op click callback, so no activity or network is involved.
        NewsAdapterRecycler adapter = new NewsAdapterRecycler(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(none, other)), link -> {});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] dates = new String[2];
        for (int i = 0; i < 2; i++) {
            // Creates a fresh holder for each position against a plain parent, as a RecyclerView
            // would.
            NewsAdapterRecycler.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            dates[i] = ((TextView) row.itemView.findViewById(R.id.desc_news)).getText().toString();
        }
        // A missing date shows as an empty string, and a date in another pattern is shown
        // unchanged.
        assertArrayEquals(new String[] {"", "16 dicembre 2026"}, dates);
    }

    @Test
    public void aFeedAnsweringAnErrorShowsTheAlert() throws Exception {
        EdicolaContainer container = StartTest.start();
        // Points the feed at a path of the test endpoint that the test expects an error answer
        // from.
        ApplicationDS.getInstance().setFeed_url(System.getProperty("edicola.endpoint") + "news_feed_assente");
        menuEntry(container, "open.news");
        // ProgressDialog extends AlertDialog, so it is excluded; otherwise the wait could end on
        // the loading spinner instead of the error alert.
        LoginTest.waitFor("alert shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Si è verificato un problema, riprovare più tardi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No progress dialog may stay on screen once the error is shown.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    /**
     * Builds WebChildActivity with one extra saying what to show, either an action or a direct
     * url, plus the hide_button flag. setup runs the lifecycle so the fragment and its WebView
     * exist.
     */
    static WebChildActivity page(String extra, String value, boolean hideButton) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebChildActivity.class)
                .putExtra(extra, value).putExtra("hide_button", hideButton);
        return Robolectric.buildActivity(WebChildActivity.class, intent).setup().get();
    }

    /**
     * Hands a URL to the page's client through the WebResourceRequest overload, as a main-frame
     * GET with a user gesture. True means the client kept the WebView from loading it.
     */
    static boolean follow(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void aPageWithoutButtonsKeepsItsSiteLinksAndDropsLinksNoAppOpens() throws Exception {
        WebView page = page("action", "open.webview.segnalazione", true).findViewById(R.id.webchild);
        LoginTest.waitFor("page loaded", () -> loaded(page) != null);
        // A link to a page of the same site returns false, so it loads inside the WebView.
        assertFalse(follow(page, System.getProperty("edicola.deploy") + "pages/notizia-traffico.html"));
        // With checkActivities(true), starting an activity that nothing resolves throws, so the
        // next call exercises a link no installed app can open. Returning true means the client
        // drops that link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow(page, "nessunaapp://apri"));
    }

    @Test
    public void aPageThatLoadsAfterAFailedOneIsShown() {
        String url = System.getProperty("edicola.deploy") + "pages/notizia-traffico.html";
        WebChildActivity activity = page("url", url, false);
        WebView page = activity.findViewById(R.id.webchild);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Drives the client's callbacks in the order a WebView would use them for a load that
        // fails.
        client.onPageStarted(page, url, null);
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(page, url);
        // After an error the page stays hidden, even though onPageFinished followed.
        assertEquals(View.INVISIBLE, page.getVisibility());
        activity.findViewById(R.id.btn_reload).performClick();
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        // A clean load after the reload button shows the page again, so the earlier error does not
        // stick.
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void aRebuiltPageIsReloadedInItsNewViewOnly() {
        String start = System.getProperty("edicola.deploy") + "pages/notizia-traffico.html";
        WebChildActivity activity = page("url", start, false);
        WebView old = activity.findViewById(R.id.webchild);
        // Makes the page appear to have moved to a followed link, so a reload back to the start
        // URL can be told apart.
        shadowOf(old).getWebViewClient().onPageFinished(old, start + "?seguito");   // a followed link
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching and attaching the fragment rebuilds its view, so a new WebView replaces the
        // old one.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        WebChildFragment.updateWebViews(ApplicationDS.getInstance());   // as after a login
        // The old view's last requested URL is still the start URL, while the new view was given
        // the start URL and not the followed link.
        assertEquals(start, loaded(old));
        assertEquals(start, loaded(activity.findViewById(R.id.webchild)));
    }
}
