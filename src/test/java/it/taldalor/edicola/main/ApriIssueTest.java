/*
 * Robolectric test of reading an issue from end to end. A cover tap starts Flipper for a result,
 * Flipper starts Starter for a result, and Starter fetches the timone and files and finishes with
 * RESULT_OK. Because Robolectric only records started activities, each one is built from its
 * recorded intent and Starter's result is handed back to Flipper by hand. await sleeps between
 * main looper steps so work on other threads can progress, and native graphics make the pixel
 * counts reflect what is really drawn.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import it.db.ConfigurationDB;
import it.taldalor.edicola.R;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.Starter;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperSurface;
import it.valvatec.rest.model.geometry.Geometry;

/** Opening an issue from the newsstand: apriIssue -> Flipper -> Starter (timone and files) -> Flipper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApriIssueTest {

    /**
     * Newspaper code passed to apriIssue and to the ConfigurationDB lookups.
     */
    static final String NP = "vocevaldora";

    @After
    public void tearDown() {
        Starter.closeInterrupted();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 300 steps of 50 ms sleep plus 100 ms of looper time, about 15 s of real time,
        // before the final assert reports what.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The next activity of class expected that was started for a result (the list is the application's). */
    static Intent nextForResult(Activity activity, Class<?> expected) throws InterruptedException {
        Intent[] next = {null};
        await(expected.getSimpleName() + " not started", () -> {
            // Drains the queue of for-result intents until one targets the expected class; any
            // other intents met on the way are consumed.
            for (ShadowActivity.IntentForResult i; next[0] == null && (i = shadowOf(activity).getNextStartedActivityForResult()) != null; )
                if (i.intent.getComponent().getClassName().equals(expected.getName())) next[0] = i.intent;
            return next[0] != null;
        });
        return next[0];
    }

    /** Follows the issue being opened into Flipper, through Starter, until the first page is laid out. */
    static ActivityController<Flipper> reader(EdicolaContainer container) throws InterruptedException {
        // Flipper is built and set up from the intent the container recorded.
        ActivityController<Flipper> flipper = Robolectric.buildActivity(Flipper.class, nextForResult(container, Flipper.class)).setup();
        Intent toStarter = nextForResult(flipper.get(), Starter.class);
        ActivityController<Starter> starter = Robolectric.buildActivity(Starter.class, toStarter).setup();
        await("Starter did not finish", () -> starter.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(starter.get()).getResultCode());
        // Delivers Starter's result to Flipper with the same request intent, as the framework
        // would on a device; Starter is torn down only afterwards.
        shadowOf(flipper.get()).receiveResult(toStarter, Activity.RESULT_OK, shadowOf(starter.get()).getResultIntent());
        starter.pause().stop().destroy();
        // A page rectangle of positive width means the first page's surface has been laid out.
        await("first page not shown", () -> surface(flipper.get()) != null && surface(flipper.get()).getPage_rect1().width() > 0);
        return flipper;
    }

    /** Draws the screen as frames do, for the time the pager takes to settle after a turn. */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // 30 steps of 50 ms, 1.5 s in all, each followed by a draw of the decor view into a
        // throwaway bitmap so that draw-driven animation moves on.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    static FlipperSurface surface(Flipper flipper) {
        FlipperAdapter adapter = (FlipperAdapter) pager(flipper).getAdapter();
        // Null until Flipper sets the adapter, which await keeps polling through.
        return adapter == null ? null : adapter.getCurrent_surface();
    }

    static androidx.viewpager.widget.ViewPager pager(Flipper flipper) {
        return flipper.findViewById(R.id.pager_flipper);
    }

    static String pageNumber(Flipper flipper) {
        return ((TextView) flipper.findViewById(R.id.page_number)).getText().toString();
    }

    static int black(Bitmap b, Rect r) { // near-black pixels of r: each channel below 64
        int n = 0;
        // Clamped to the bitmap, so a rectangle past the edge counts only the pixels inside; the
        // mask keeps the top two bits of each channel, so 0x3f3f3f counts and 0x404040 does not.
        for (int x = Math.max(0, r.left); x < Math.min(b.getWidth(), r.right); x++)
            for (int y = Math.max(0, r.top); y < Math.min(b.getHeight(), r.bottom); y++)
                if ((b.getPixel(x, y) & 0xc0c0c0) == 0) n++;
        return n;
    }

    @Test
    public void freeIssueOpensFromItsCoverAndReads() throws Exception {
        EdicolaContainer container = StartTest.start();
        ArrayList<View> found = new ArrayList<>();
        // Finds the cover by its caption text; the image to tap is a sibling under the caption's
        // parent.
        container.findViewById(R.id.fragment_container).findViewsWithText(found, "quotidiano | 15 dicembre 2026", View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no cover of Nazionale 15 dicembre 2026", found.isEmpty());
        ((View) found.get(0).getParent()).findViewById(R.id.itempager_img_cover).performClick();
        ActivityController<Flipper> controller = reader(container);
        Flipper flipper = controller.get();
        assertEquals("1 / 3", pageNumber(flipper));

        // The first page shows the server's page: black text inside the boxes of its articles
        // (geometries from the issue's sqlite.db), none in the page margin.
        FlipperSurface page = surface(flipper);
        // Drawn into its own bitmap so pixels can be read at the geometries' real coordinates.
        Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shown));
        Rect pageRect = page.getPage_rect1();
        int inText = 0;
        for (Geometry g : page.getGeometries1())
            inText += black(shown, new Rect(g.getReal_x(), g.getReal_y(), g.getReal_x() + g.getReal_width(), g.getReal_y() + g.getReal_height()));
        assertTrue("no text in the article boxes: " + inText, inText > 100);
        // A strip along the left edge, 1/25 of the page width, must hold no dark pixel; a 1000 px
        // page gives a 40 px strip.
        assertEquals(0, black(shown, new Rect(pageRect.left, pageRect.top, pageRect.left + pageRect.width() / 25, pageRect.bottom)));

        // Swiping turns the page.
        View pager = pager(flipper);
        // The swipe goes from 0.9w to 0.1w at mid-height: down at 0 ms, ten moves of 0.08w every
        // 10 ms, up at 110 ms.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        frames(flipper);
        // The pager item is zero-based, while the label is one-based.
        assertEquals(1, pager(flipper).getCurrentItem());
        assertEquals("2 / 3", pageNumber(flipper));

        // Bookmark on page 2.
        flipper.findViewById(R.id.bottom_menu_bookmark).performClick();
        // A separate ConfigurationDB on the same context reads what the click stored.
        ConfigurationDB db = new ConfigurationDB(flipper);
        assertEquals("2", db.loadBookmark(NP, "20261215", "nazionale").getPage());
        assertTrue(surface(flipper).isHasBookmark());

        // The thumbnails open with the issue's images and jump to the tapped page.
        flipper.findViewById(R.id.bottom_menu_pagine).performClick();
        RecyclerView thumbs = flipper.findViewById(R.id.thumbnail_container);
        // Gives the thumbnail strip time to open and bind its three items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        assertEquals(3, thumbs.getChildCount());
        assertNotNull(((ImageView) thumbs.getChildAt(2).findViewById(R.id.thumbnail_image)).getDrawable());
        thumbs.getChildAt(2).performClick();
        frames(flipper);
        assertEquals(2, pager(flipper).getCurrentItem());
        assertEquals("3 / 3", pageNumber(flipper));

        // Home leaves the reader; the issue is recorded as downloaded with its date.
        flipper.findViewById(R.id.btn_home).performClick();
        assertTrue(flipper.isFinishing());
        controller.pause().stop().destroy();
        // The date text passed when opening becomes the downloaded issue's reference date.
        assertEquals("2026-12-15", db.getDownloadedIssue(NP, "20261215", "nazionale").getReferenceDttm());

        // Reopened, the reader starts on the bookmarked page; the bookmark can be removed.
        container.apriIssue(NP, "nazionale", "20261215", "2026-12-15", "15 dicembre 2026", 0);
        controller = reader(container);
        flipper = controller.get();
        // Opens on item 1, the bookmarked page 2, rather than the first page.
        assertEquals(1, pager(flipper).getCurrentItem());
        assertTrue(surface(flipper).isHasBookmark());
        flipper.findViewById(R.id.bottom_menu_bookmark).performClick();
        // Pressing bookmark on a marked page deletes the row.
        assertNull(db.loadBookmark(NP, "20261215", "nazionale"));
        flipper.findViewById(R.id.btn_home).performClick();
        controller.pause().stop().destroy();
    }
}
