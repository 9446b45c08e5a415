/*
 * Drives the reader end to end under Robolectric. open() starts Flipper as the app does, runs the
 * Starter it asks for until that finishes, hands the result back and waits until page 1 has
 * non-empty bounds. Helpers then tap fractional points of a page rectangle, and roundTrip drives
 * the Search, Index and Sections screens the reader starts for result. What the reader started
 * next is read from its shadow. Loading happens off the main thread while the main looper is
 * paused, so waitFor alternates real sleeps with advancing the looper.
 */
package it.taldalor.flipper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import it.db.ConfigurationDB;
import it.db.models.Bookmark;
import it.db.models.Favorite;
import it.taldalor.edicola.main.StartTest;
import it.taldalor.flipper.Article.Article;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.enrichments.ELink;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.flipper.index.Index;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.flipper.search.Search;
import it.taldalor.flipper.section.Sections;
import it.taldalor.sfogliatore.R;
import it.valvatec.rest.model.timone.Timone;

/**
 * The reader's tools on the free issue nazionale of 15 December 2026 from the backend stand-in:
 * page 1 "Primo piano" (two articles, a link enrichment), page 2 "Cronaca", page 3 "Sport".
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest {

    /**
     * The headline of the first article on page 1; tests look for it in the article script, in the
     * saved favourite and at the start of the spoken text.
     */
    private static final String HEADLINE = "Approvato il bilancio della regione";

    @After
    public void stopDownload() {
        // Runs after every test; most tests start a Starter through open(), reader() or refused().
        Starter.closeInterrupted();
    }

    /**
     * Advances the paused main looper's clock by ms, running every posted or delayed task that
     * falls due; nothing on the main looper runs otherwise.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Up to 400 rounds of 50 ms real sleep, which lets background threads progress, plus 50 ms of
     * looper time, which runs what they posted: about 20 s at most before the final assertion
     * fails with what.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Opens the issue as EdicolaContainer does (Flipper.startActivity), runs the Starter it asks
     * for to its hand-off and gives its result back, then waits for page 1 to be laid out.
     */
    public static Flipper open(String edition, String issue, String date) throws InterruptedException {
        // A bare activity acts as the caller, so the intent Flipper.startActivity sends can be
        // taken from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only edition, issue and date vary between callers; the 0 here is the start page, which
        // aStartPageIsNotOverriddenByTheBookmark sets to 3.
        Flipper.startActivity(host, "vocevaldora", edition, issue, date, 0, false, -1, true, "uuid", false, null, null, 0);
        return reader(shadowOf(host).getNextStartedActivity());
    }

    /** The reader that this intent opens, as open() runs it. */
    public static Flipper reader(Intent toFlipper) throws InterruptedException {
        // setup() takes the reader through create, start and resume, during which it starts the
        // Starter for result.
        Flipper flipper = Robolectric.buildActivity(Flipper.class, toFlipper).setup().get();
        ShadowActivity.IntentForResult toStarter = shadowOf(flipper).getNextStartedActivityForResult();
        ActivityController<Starter> starter = Robolectric.buildActivity(Starter.class, toStarter.intent).setup();
        // The Starter loads the issue off the main thread; finishing is the sign that its result
        // is set.
        waitFor("Starter hands the issue over", () -> starter.get().isFinishing());
        // Delivers the Starter's result code and intent to the reader, as the platform would when
        // it returns.
        shadowOf(flipper).receiveResult(toStarter.intent, shadowOf(starter.get()).getResultCode(), shadowOf(starter.get()).getResultIntent());
        // Destroys the Starter so no live activity is left behind.
        starter.pause().stop().destroy();
        // A non-empty page_rect1 means the surface is laid out and page 1 has bounds, which tap()
        // needs.
        waitFor("page 1 is shown", () -> surface(flipper) != null && surface(flipper).getPage_rect1() != null
                && !surface(flipper).getPage_rect1().isEmpty());
        // Drops what was started while loading, so the next getNextStartedActivity returns only
        // what the test triggers.
        shadowOf(flipper).clearNextStartedActivities();
        return flipper;
    }

    static FlipperSurface surface(Flipper flipper) {
        FlipperPager pager = flipper.findViewById(R.id.pager_flipper);
        // Null until the pager has an adapter; waitFor's check relies on this before asking for
        // the rectangle.
        return pager.getAdapter() == null ? null : ((FlipperAdapter) pager.getAdapter()).getCurrent_surface();
    }

    static int currentPage(Flipper flipper) {
        FlipperPager pager = flipper.findViewById(R.id.pager_flipper);
        // Pager items count from 0 and the result counts from 1.
        return pager.getCurrentItem() + 1;
    }

    /** Taps the shown page at (fx, fy), fractions of the page, and returns what it started. */
    static Intent tap(Flipper flipper, double fx, double fy) {
        return tap(flipper, surface(flipper).getPage_rect1(), fx, fy);
    }

    /** tap() on this page of the shown position (the second one of a spread). */
    static Intent tap(Flipper flipper, Rect page, double fx, double fy) {
        FlipperSurface surface = surface(flipper);
        // Turns fractions into screen coordinates: a page at left 100 and width 800 with fx 0.5
        // gives x 500.
        float x = (float) (page.left + fx * page.width()), y = (float) (page.top + fy * page.height());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, not a drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles past the double-tap timeout so a handler that waits to rule out a second tap has
        // run by the time the started activity is read.
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        // Null when the tap started nothing.
        return shadowOf(flipper).getNextStartedActivity();
    }

    /** The Article of the first article on page 1, opened by a tap on its headline. */
    public static ActivityController<Article> openArticle(Flipper flipper) {
        Intent intent = tap(flipper, 0.5, 0.13);
        assertNotNull("the tap opened nothing", intent);
        assertEquals(Article.class.getName(), intent.getComponent().getClassName());
        ActivityController<Article> article = Robolectric.buildActivity(Article.class, intent).setup();
        // Half a second of looper time for the Article's setup work.
        idle(500);
        return article;
    }

    /** The page script the template receives once loaded, and the text size then applied. */
    static String pageLoaded(Article article) {
        WebView web = article.findViewById(R.id.article_webview);
        // A separate WebView receives whatever onPageFinished loads into the view it is given, so
        // the content script stays apart from the real view's last URL, the size call.
        WebView probe = new WebView(article);
        // No page ever finishes loading under Robolectric, so onPageFinished is called by hand
        // with the template URL last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(probe, shadowOf(web).getLastLoadedUrl());
        return shadowOf(probe).getLastLoadedUrl() + "\n" + shadowOf(web).getLastLoadedUrl();
    }

    /** Opens a screen the reader started for result, lets act finish it, hands the result back. */
    static <T extends Activity> void roundTrip(Flipper flipper, Class<T> screen, ScreenAction<T> act) throws Exception {
        // Takes the newest for-result start and then clears the rest, so later reads see only what
        // follows this round trip.
        ShadowActivity.IntentForResult started = shadowOf(flipper).getNextStartedActivityForResult();
        shadowOf(flipper).clearNextStartedActivities();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        act.run(activity);
        // act must end the screen; an open screen never returns a result.
        assertTrue(activity.isFinishing());
        shadowOf(flipper).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // One second of looper time for the reader to act on the result, such as turning the
        // pager.
        idle(1000);
    }

    /**
     * Unlike Consumer, this lets the lambdas throw checked exceptions.
     */
    interface ScreenAction<T> {
        void run(T activity) throws Exception;
    }

    static void clickRow(RecyclerView list, String text) {
        // RecyclerView creates rows only during layout, so one is forced at a fixed 1080 by 1920
        // size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only rows that fit in that height exist as children; a row further down is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The failure lists every text found, to show what the list held.
        fail("no row " + text + " in " + texts(list));
    }

    /**
     * Joins every TextView text under v, depth first, each followed by '|', e.g. "Cronaca|...";
     * contains then matches any substring of a row's texts.
     */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView)
            out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void pageTapOpensTheArticleWithItsText() throws Exception {
        Flipper flipper = open("nazionale", "20261215", "2026-12-15");
        Article article = openArticle(flipper).get();
        String page = pageLoaded(article);
        // The article reaches the template as the argument of setContent, so headline, text,
        // byline and image paths must all appear in the script.
        assertTrue(page, page.startsWith("javascript:setContent("));
        assertTrue(page, page.contains(HEADLINE));
        assertTrue(page, page.contains("Il consiglio regionale approva il bilancio"));
        assertTrue(page, page.contains("Paolo Neri"));
        // JSON encoding may write slashes as \/, so they are unescaped before matching the image
        // folder.
        assertTrue(page, page.replace("\\/", "/").contains("/deploy/vocevaldora/20261215/nazionale/images/"));
    }

    @Test
    public void savingTheArticleMakesAFavouriteWithItsHeadlineAndText() throws Exception {
        Article article = openArticle(open("nazionale", "20261215", "2026-12-15")).get();
        pageLoaded(article);
        // The button toggles: the first click saves the article and turns the label to "Rimuovi",
        // the second deletes it.
        article.findViewById(R.id.bottom_menu_preferiti).performClick();
        // Saving posts its result; 600 ms of looper time lets it land.
        idle(600);
        // A new ConfigurationDB reads what was stored, not an object held by the Article.
        LinkedList<Favorite> favorites = new ConfigurationDB(article).loadFavorites();
        assertEquals(1, favorites.size());
        assertEquals(HEADLINE, favorites.get(0).getHeadline());
        assertTrue(favorites.get(0).getText().startsWith("Il consiglio regionale"));
        assertEquals("L'aula del consiglio", favorites.get(0).getCaption());
        assertEquals("Rimuovi", ((TextView) article.findViewById(R.id.bottom_menu_preferiti_text)).getText().toString());

        article.findViewById(R.id.bottom_menu_preferiti).performClick();
        idle(600);
        assertTrue(new ConfigurationDB(article).loadFavorites().isEmpty());
    }

    @Test
    public void shareSendsTheArticleLinkWithTheIssueDate() throws Exception {
        Article article = openArticle(open("nazionale", "20261215", "2026-12-15")).get();
        // Sharing goes through a chooser; the wrapped intent carries the link in EXTRA_TEXT.
        article.findViewById(R.id.bottom_menu_share).performClick();
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link must name the issue and its date as query parameters.
        assertTrue(url, url.contains("&issue=20261215&issue_date=2026-12-15&"));

        // Granted on a device with the app (a normal permission); Robolectric leaves it to the test.
        shadowOf(article.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The Facebook button starts the SDK's activity, and the link in its params bundle must be
        // the same one the chooser got.
        article.findViewById(R.id.article_btn_facebook).performClick();
        Intent facebook = shadowOf(article).getNextStartedActivity();
        assertNotNull("the Facebook button opened nothing", facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertEquals(url, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
    }

    @Test
    public void textSizePersists() throws Exception {
        Flipper flipper = open("nazionale", "20261215", "2026-12-15");
        ActivityController<Article> first = openArticle(flipper);
        pageLoaded(first.get());
        ((SeekBar) first.get().findViewById(R.id.textsize_slider)).setProgress(83);
        // Destroying the first Article before reopening shows the size is kept outside the
        // instance.
        first.pause().stop().destroy();

        Article again = openArticle(flipper).get();
        String page = pageLoaded(again);
        // The size call comes last in pageLoaded's result; slider 83 must give updateSize(5) and
        // the slider must come back at 83.
        assertTrue(page, page.endsWith("javascript:updateSize(5)"));
        assertEquals(83, ((SeekBar) again.findViewById(R.id.textsize_slider)).getProgress());
    }

    @Test
    public void readAloudStopsWithTheArticle() throws Exception {
        ActivityController<Article> article = openArticle(open("nazionale", "20261215", "2026-12-15"));
        // The Article creates its TextToSpeech during setup; the shadow records the last instance
        // made.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine never initialises by itself here, so success is reported by hand before
        // asking to speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        article.get().findViewById(R.id.bottom_menu_audio).performClick();
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith(HEADLINE));
        // Closing and destroying the Article must shut the engine down, not only stop speech.
        article.get().findViewById(R.id.btn_chiudi).performClick();
        article.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    /** Searches the issue for "maratona" and taps the one result (page 3); returns the Article it starts. */
    static Intent searchMaratona(Flipper flipper) throws Exception {
        flipper.findViewById(R.id.bottom_menu_cerca).performClick();
        roundTrip(flipper, Search.class, search -> {
            EditText field = search.findViewById(R.id.search_edittext);
            field.setText("maratona");
            // Submits the query through the editor's search action, as the keyboard key would.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView list = search.findViewById(R.id.search_list);
            assertEquals(1, list.getAdapter().getCount());
            // Row 0 is built straight from the adapter, since the ListView is never laid out here.
            View row = list.getAdapter().getView(0, null, list);
            assertTrue(((TextView) row.findViewById(R.id.search_item_page)).getText().toString().endsWith("pag 3"));
            // The click ends Search with the hit; the reader then starts the Article for result.
            list.performItemClick(row, 0, 0);
        });
        Intent article = shadowOf(flipper).getNextStartedActivityForResult().intent;
        assertEquals(Article.class.getName(), article.getComponent().getClassName());
        return article;
    }

    @Test
    public void searchFindsAWordOnItsPageAndOpensTheArticle() throws Exception {
        Flipper flipper = open("nazionale", "20261215", "2026-12-15");
        Intent article = searchMaratona(flipper);
        // The reader has also turned to the hit's page.
        assertEquals(3, currentPage(flipper));
        // Element 2 of the article handed to Article holds its headline.
        assertEquals("Maratona d'inverno, iscrizioni aperte",
                ((it.db.models.Article) article.getSerializableExtra("article")).getElements().get(2));
    }

    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        Flipper flipper = open("nazionale", "20261215", "2026-12-15");
        flipper.findViewById(R.id.bottom_menu_cerca).performClick();
        Search search = Robolectric.buildActivity(Search.class, shadowOf(flipper).getNextStartedActivityForResult().intent).setup().get();
        EditText field = search.findViewById(R.id.search_edittext);
        field.setText("astronave");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no match the error text is shown and the list hidden.
        assertTrue(search.findViewById(R.id.tv_error_search).isShown());
        assertFalse(search.findViewById(R.id.search_list).isShown());
    }

    @Test
    public void searchReopenedFromItsArticleSearchesTheNewText() throws Exception {
        Flipper flipper = open("nazionale", "20261215", "2026-12-15");
        // An Article result with FROM_SEARCH true makes the reader reopen Search with the last
        // query.
        shadowOf(flipper).receiveResult(searchMaratona(flipper), Activity.RESULT_OK, new Intent().putExtra("FROM_SEARCH", true));
        Intent again = shadowOf(flipper).getNextStartedActivityForResult().intent;
        assertEquals("maratona", again.getStringExtra("SEARCHED_STRING"));
        Search search = Robolectric.buildActivity(Search.class, again).setup().get();
        EditText field = search.findViewById(R.id.search_edittext);
        ListView list = search.findViewById(R.id.search_list);
        // The reopened Search must run each new query, not repeat the old one: bilancio is on page
        // 1, ladri on page 2.
        for (String[] word : new String[][]{{"bilancio", "pag 1"}, {"ladri", "pag 2"}}) {
            field.setText(word[0]);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            View row = list.getAdapter().getView(0, null, list);
            assertTrue(word[0], ((TextView) row.findViewById(R.id.search_item_page)).getText().toString().endsWith(word[1]));
        }
    }

    /** Opens the reader's index, taps the row with this headline and returns the page shown. */
    static int indexJump(Flipper flipper, String headline) throws Exception {
        flipper.findViewById(R.id.bottom_menu_indice).performClick();
        roundTrip(flipper, Index.class, index -> {
            RecyclerView list = index.findViewById(R.id.index_list);
            // The index arrives asynchronously; the list gets its adapter only then.
            waitFor("the index arrives", () -> list.getAdapter() != null);
            clickRow(list, headline);
        });
        return currentPage(flipper);
    }

    @Test
    public void indexListsTheIssuesOwnArticlesAndJumpsToTheirPage() throws Exception {
        assertEquals(2, indexJump(open("nazionale", "20261215", "2026-12-15"), "Furto in gioielleria, presi i ladri"));
        // Drops the first issue's Downloader before opening another issue.
        Downloader.destroyDownloader();
        // A back issue's index: its own articles, not the newest issue's.
        assertEquals(3, indexJump(open("nazionale", "20260915", "2026-09-15"), "Una mostra sugli affreschi ritrovati"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletSpreadTheRightPagesArticleHasItsOwnPage() throws Exception {
        Flipper flipper = open("nazionale", "20261215", "2026-12-15");
        // Page 3 is the right page of the spread 2-3; pageNumber counts from 0.
        assertEquals(2, searchMaratona(flipper).getIntExtra("pageNumber", -1));
        // Position 1 is the spread of pages 2-3 (page 1 is alone at 0); page_rect2 then bounds the
        // right page.
        waitFor("the spread 2-3 is shown", () -> surface(flipper).getRealPosition() == 1
                && surface(flipper).getPage_rect2() != null && !surface(flipper).getPage_rect2().isEmpty());
        // The same fractional point as the headline tap on page 1, but on the right page.
        Intent tapped = tap(flipper, surface(flipper).getPage_rect2(), 0.5, 0.13);
        assertEquals(Article.class.getName(), tapped.getComponent().getClassName());
        // The tap on the right page gives that page's own index 2, not the left page's 1.
        assertEquals(2, tapped.getIntExtra("pageNumber", -1));
    }

    @Test
    public void indexOfAnEditionTheServerDoesNotKnowStaysEmpty() throws Exception {
        // A bare issue with only a version and edition id 0.
        Timone timone = new Gson().fromJson("{\"version\":\"202612150600\",\"edition\":{\"id\":0}}", Timone.class);
        Index index = Robolectric.buildActivity(Index.class, new Intent().putExtra("timone", timone)).setup().get();
        // A fixed 2 s of sleeping and idling instead of waitFor, since nothing is expected to
        // arrive.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertNull(((RecyclerView) index.findViewById(R.id.index_list)).getAdapter());
    }

    @Test
    public void aStartPageIsNotOverriddenByTheBookmark() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bookmark bookmark = new Bookmark();
        bookmark.setNewspaper("vocevaldora");
        bookmark.setEdition("nazionale");
        bookmark.setIssue("20261215");
        bookmark.setPage("2");
        // A bookmark on page 2 of the same issue, stored before the reader opens.
        new ConfigurationDB(host).insertBookmark(bookmark);
        // Asks for page 3 in the start-page argument that open() passes as 0.
        Flipper.startActivity(host, "vocevaldora", "nazionale", "20261215", "2026-12-15", 3, false, -1, true, "uuid", false, null, null, 0);
        // The explicit start page wins over the bookmark.
        assertEquals(3, currentPage(reader(shadowOf(host).getNextStartedActivity())));
    }

    /** Starter on an issue it cannot load shows an alert, whose OK leaves it. */
    static void refused(String issue, String date) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Flipper.startActivity(host, "vocevaldora", "nazionale", issue, date, 0, false, -1, true, "uuid", false, null, null, 0);
        Flipper flipper = Robolectric.buildActivity(Flipper.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Starter starter = Robolectric.buildActivity(Starter.class, shadowOf(flipper).getNextStartedActivityForResult().intent).setup().get();
        // The alert comes after the Starter's background load fails, so it is polled for.
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // OK must finish the Starter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(starter.isFinishing());
    }

    @Test
    public void anIssueThatCannotBeLoadedSaysSo() throws Exception {
        refused("20261220", "2026-12-20"); // not on the server
        // withEndpoint swaps the API endpoint for the lambda, so an issue that loads in the other
        // tests now cannot be fetched.
        StartTest.withEndpoint("http://127.0.0.1:9/api/v1/", () -> refused("20261215", "2026-12-15")); // offline, nothing cached
    }

    @Test
    public void sectionsJumpToTheFirstPageOfTheSection() throws Exception {
        Flipper flipper = open("nazionale", "20261215", "2026-12-15");
        flipper.findViewById(R.id.btn_section).performClick();
        // Clicking the Cronaca row ends Sections with that section.
        roundTrip(flipper, Sections.class, sections -> clickRow(sections.findViewById(R.id.section_list), "Cronaca"));
        // Cronaca starts on page 2.
        assertEquals(2, currentPage(flipper));
    }

    @Test
    public void enrichmentsOpenTheirLinkAndTheirGallery() throws Exception {
        // A tap near the bottom right of page 1 hits its link enrichment and starts ELink.
        Intent link = tap(open("nazionale", "20261215", "2026-12-15"), 0.75, 0.945);
        assertEquals(ELink.class.getName(), link.getComponent().getClassName());
        ELink eLink = Robolectric.buildActivity(ELink.class, link).setup().get();
        // ELink's content view is a WebView, which must have loaded the link's page.
        WebView web = (WebView) ((ViewGroup) eLink.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/deploy/pages/bilancio.html"));
        // Drops this issue's Downloader before opening the next issue.
        Downloader.destroyDownloader();

        // The same spot on another edition's issue holds a gallery and starts EGallery.
        Intent gallery = tap(open("valdora", "20261214", "2026-12-14"), 0.75, 0.945);
        assertEquals(EGallery.class.getName(), gallery.getComponent().getClassName());
        EGallery eGallery = Robolectric.buildActivity(EGallery.class, gallery).setup().get();
        // The image container is the first child of the first child of the content view.
        ViewGroup images = (ViewGroup) ((ViewGroup) ((ViewGroup) eGallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(2, images.getChildCount());
    }
}
