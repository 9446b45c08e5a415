/*
 * Saves an article as a favourite through the reader, then checks it in the main app: it is listed
 * under the favourites entry, opens in LoadPreferiti with its text and is deleted by a swipe to
 * the left. A second test checks reading aloud in LoadPreferiti. The first test keeps one
 * EdicolaContainer controller while LoadPreferiti runs and then brings the container back, so the
 * swipe acts on the list as it is after that return. idle advances the main looper's clock, which
 * is what lets delayed work such as the saving and the swipe run.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.taldalor.edicola.R;
import it.taldalor.edicola.preferiti.LoadPreferiti;
import it.taldalor.flipper.Article.Article;
import it.taldalor.flipper.ReaderToolsTest;
import it.taldalor.flipper.download.Downloader;
import it.valvatec.rest.model.menu.MenuItem;

/**
 * Favourites (menu entry open.preferiti): an article saved in the reader is listed, opens in
 * LoadPreferiti with its text, and a swipe to the left deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferitiTest {

    /**
     * Ends the reader's downloader after each test, since the first test opens an issue through
     * ReaderToolsTest.
     */
    @After
    public void stopDownload() {
        Downloader.destroyDownloader();
    }

    /**
     * Runs the main looper's tasks that fall due within ms of looper time; 0 runs only what is due
     * now.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the side menu's entry with this action (online the list has a header at 0). */
    static void menu(EdicolaContainer container, String action) {
        // Unlike NewsTest.menuEntry, it walks the drawer's own adapter and keeps only MenuItem
        // rows, so it works with or without a header row. It clicks the first match, and fails the
        // test if there is none.
        ListView drawer = container.findViewById(R.id.drawer_list);
        for (int p = 0; p < drawer.getAdapter().getCount(); p++) {
            Object item = drawer.getAdapter().getItem(p);
            if (item instanceof MenuItem && action.equals(((MenuItem) item).getAction())) {
                drawer.performItemClick(drawer.getChildAt(p), p, 0);
                idle(0);
                return;
            }
        }
        fail("no menu entry " + action);
    }

    static RecyclerView list(EdicolaContainer container) {
        // Laid out at a fixed size so the rows exist as children.
        RecyclerView list = container.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger sliding the row at this index to the left, out of the list. */
    static void swipeLeft(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        // The finger starts at 90% of the width and moves left in eight steps of 10%. On a 1080 px
        // list it goes from x=972 to x=108, 864 px in 90 ms.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f, step = list.getWidth() * 0.1f;
        // Every event time is counted from one start time so the sequence reads as one gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x - 8 * step, y, 0));
        // One second of looper time lets the swipe animation finish and the deletion run.
        idle(1000);
    }

    @Test
    public void aSavedArticleIsListedOpensWithItsTextAndASwipeDeletesIt() throws Exception {
        Article article = ReaderToolsTest.openArticle(ReaderToolsTest.open("nazionale", "20261215", "2026-12-15")).get();
        article.findViewById(R.id.bottom_menu_preferiti).performClick();
        // Gives the reader time to store the favourite before the main app reads it.
        idle(600);

        // Keeps the controller so the container can later be stopped and restarted around
        // LoadPreferiti.
        ActivityController<EdicolaContainer> controller = StartTest.startController();
        EdicolaContainer container = controller.get();
        menu(container, "open.preferiti");
        RecyclerView list = list(container);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Approvato il bilancio della regione", text(row, R.id.favourite_item_title));
        assertEquals("15 Dicembre 2026 - pag 1", text(row, R.id.favourite_item_page_number));
        // The empty-list view is hidden while a favourite exists.
        assertFalse(container.findViewById(R.id.container_vuoto).isShown());

        row.findViewById(R.id.favourite_item_title).performClick();
        Intent open = shadowOf(container).getNextStartedActivity();
        assertEquals(LoadPreferiti.class.getName(), open.getComponent().getClassName());
        // Pauses and stops the container as it would be behind LoadPreferiti; the list must
        // survive this stop and restart.
        controller.pause().stop();
        LoadPreferiti loaded = Robolectric.buildActivity(LoadPreferiti.class, open).setup().get();
        WebView web = loaded.findViewById(R.id.article_webview);
        // The client's onPageFinished gets a fresh WebView, so the probe's last URL holds only
        // what that callback loads.
        WebView probe = new WebView(loaded);
        shadowOf(web).getWebViewClient().onPageFinished(probe, shadowOf(web).getLastLoadedUrl());
        String content = shadowOf(probe).getLastLoadedUrl();
        // The article text reaches the page as a javascript:setContent call.
        assertTrue(content, content.startsWith("javascript:setContent(") && content.contains("Il consiglio regionale approva il bilancio"));
        loaded.findViewById(R.id.btn_chiudi).performClick();
        assertTrue(loaded.isFinishing());
        // Brings the container back to the front after LoadPreferiti closed.
        controller.restart().resume();
        idle(0);

        // The list is measured again after the resume, so the swipe hits a laid-out row.
        swipeLeft(list(container), 0);
        assertEquals(0, list.getAdapter().getItemCount());
        // The favourite is gone from the database as well as from the adapter.
        assertTrue(new ConfigurationDB(container).loadFavorites().isEmpty());
        assertTrue(container.findViewById(R.id.container_vuoto).isShown());
    }

    @Test
    public void readingAloudEndsOnTheScreenAndStopsWithIt() throws Exception {
        Favorite favorite = new Favorite();
        favorite.setHeadline("Approvato il bilancio");
        ActivityController<LoadPreferiti> controller = Robolectric.buildActivity(LoadPreferiti.class,
                new Intent(RuntimeEnvironment.getApplication(), LoadPreferiti.class).putExtra("favourite", favorite)).setup();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a successful engine init by hand, since no real engine runs in the test.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        View audio = controller.get().findViewById(R.id.bottom_menu_audio);
        audio.performClick();
        ImageView icon = controller.get().findViewById(R.id.audio_icon);
        Drawable playing = icon.getDrawable();
        // Calls onDone on another thread, as a speech engine does; the icon must not change until
        // the main looper runs.
        Thread engine = new Thread(() -> shadowOf(tts).getUtteranceProgressListener().onDone(""));   // the engine's thread
        engine.start();
        engine.join();
        assertSame("the icon changes on the UI thread only", playing, icon.getDrawable());
        idle(0);
        assertNotSame(playing, icon.getDrawable());
        audio.performClick();   // idle again, so the tap reads once more
        // Both taps reached the engine, so the tap after the end starts reading again.
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());

        controller.get().findViewById(R.id.btn_chiudi).performClick();
        // Destroying the activity shuts the speech engine down.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
