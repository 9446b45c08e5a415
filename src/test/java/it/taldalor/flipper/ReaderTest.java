/*
 * Checks how the reader maps printed pages onto pager positions in portrait and landscape, and how
 * a download resumes. check builds a bare issue of N numbered pages from JSON and wraps it in a
 * FlipperAdapter for one orientation. It then compares three things with the expected arrays:
 * positions from Flipper.getPositionFromRealPage, the adapter's single-page flags and the
 * positions FlipperBookmark.loadBookmarkPosition gives. The download test writes page 1's files
 * first, runs the Downloader singleton to completion through its listener, and checks which pages
 * were reported and which files were left as written. tearDown destroys the singleton after every
 * test.
 */
package it.taldalor.flipper;

import static android.content.res.Configuration.*;
import static org.junit.Assert.*;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.db.models.Bookmark;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.OnDownload;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.valvatec.rest.CallAPI;
import it.valvatec.rest.model.timone.Page;
import it.valvatec.rest.model.timone.Timone;
import it.valvatec.rest.model.timone.TimoneResponse;

/** The reader's rules: printed pages to pager positions (and the bookmark's), and resuming a download. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @After
    public void tearDown() {
        // Downloader is reached through getInstance, so its instance outlives a test; destroying
        // it here stops the next test from getting one already bound to an earlier issue.
        Downloader.destroyDownloader();
    }

    /** For each page (1-based) the position that shows it; for each position whether it is one page. */
    static void check(int orientation, int[] positionOfPage, boolean[] single) {
        // Produces {"pages":[{"page":1},{"page":2},...]}, one entry per page numbered from 1 and
        // nothing else, which is all the adapter needs to count positions.
        StringBuilder json = new StringBuilder("{\"pages\":[");
        for (int p = 1; p <= positionOfPage.length; p++)
            json.append(p > 1 ? "," : "").append("{\"page\":").append(p).append("}");
        FlipperAdapter adapter = new FlipperAdapter(new Gson().fromJson(json + "]}", Timone.class), orientation);
        // getCount counts positions, not pages: five landscape pages give 3.
        assertEquals(single.length, adapter.getCount());
        for (int p = 1; p <= positionOfPage.length; p++) {
            // This takes only the context, with no orientation argument, so the landscape
            // expectations depend on the test's land qualifier.
            int position = Flipper.getPositionFromRealPage(RuntimeEnvironment.getApplication(), p);
            assertEquals("page " + p, positionOfPage[p - 1], position);
            // The 0-based index of the first page shown at this position; in landscape, page 3 is
            // at position 1, whose first page is index 1 (page 2), so page 3 is first + 1.
            int first = adapter.getRealPosition(position);
            assertEquals(single[position], adapter.isSinglePage(first, position));
            // The page is the first of its position, or the second of a spread.
            assertEquals("page " + p, p - 1, single[position] || p - 1 == first ? first : first + 1);
            // The bookmark keeps the page as a string; loading it for the orientation must land on
            // the same position the pager uses for that page.
            Bookmark bookmark = new Bookmark();
            bookmark.setPage(String.valueOf(p));
            assertEquals(position, FlipperBookmark.loadBookmarkPosition(bookmark, orientation));
        }
    }

    @Test
    public void portraitShowsOnePagePerPosition() {
        // In portrait page p sits at position p - 1 and every position holds one page.
        check(ORIENTATION_PORTRAIT, new int[]{0, 1, 2, 3}, new boolean[]{true, true, true, true});
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheFirstPageAloneThenSpreads() {
        // Five landscape pages: page 1 alone at 0, pages 2-3 at 1, pages 4-5 at 2, so three
        // positions and only the first single.
        check(ORIENTATION_LANDSCAPE, new int[]{0, 1, 1, 2, 2}, new boolean[]{true, false, false});
        // With an even count the last page has no partner.
        check(ORIENTATION_LANDSCAPE, new int[]{0, 1, 1, 2}, new boolean[]{true, false, true});
    }

    @Test
    public void resumedDownloadReportsPagesOnDiskWithoutFetchingThem() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        // The issue descriptor comes from the configured server through CallAPI.timone and is
        // unwrapped with Gson, so this test needs that server reachable.
        Timone timone = new Gson().fromJson(CallAPI.timone(app, "vocevaldora", "nazionale", "20261215", "2026-12-15").toString(),
                TimoneResponse.class).getTimone();
        // The folder the download writes into; page paths are resolved under it, so the files
        // written below are where the Downloader looks.
        String folder = timone.getPathFolderVersion(app);
        // Page 1 is on disk from an earlier start; its files hold bytes no server sends.
        Page first = timone.getPage(0);
        // The thumbnail, PDF and Low paths of page 1, the three files the test treats as a
        // complete page.
        for (String path : new String[]{first.getPathThumbnail(folder), first.getPathPDF(folder), first.getPathLow(folder)}) {
            // Files.write does not create parent directories, so the folder tree is made first.
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), "on disk".getBytes());
        }

        // Filled from the listener, possibly on another thread; it is read only after the latch,
        // whose countDown happens-before await returns.
        List<Integer> reported = new ArrayList<>();
        CountDownLatch completed = new CountDownLatch(1);
        // Only pageCompleted and completed matter here; the other callbacks are left empty.
        Downloader.getInstance(app, timone, false).setOnDownloadListener(new OnDownload() {
            public void started(int totalpage, int total) { }
            public void sqlCompleted(int totalpage, int total) { }
            public void coverCompleted(int totalpage, int total) { }
            public void thumbCompleted(int total, int totaltoload, Page page) { }
            public void pdfCompleted(int total, int totaltoload, Page page) { }
            public void pageCompleted(int total, int totaltoload, Page page) { reported.add(page.getPage()); }
            public void completed(Timone t) { completed.countDown(); }
        });
        // Waits at most 60 s, so a download that never calls completed fails here instead of
        // hanging the run.
        assertTrue("download not completed", completed.await(60, TimeUnit.SECONDS));

        // Page 1 is reported too, although it was not fetched, and the pages come in order.
        assertEquals(Arrays.asList(1, 2, 3), reported);
        // Page 1's PDF still holds the bytes written above, so it was not downloaded again.
        assertEquals("on disk", new String(Files.readAllBytes(new File(first.getPathPDF(folder)).toPath())));
        // Pages 2 and 3 were fetched: the PDF starts with the %PDF header and the Low file is not
        // empty.
        assertTrue(new String(Files.readAllBytes(new File(timone.getPage(1).getPathPDF(folder)).toPath())).startsWith("%PDF"));
        assertTrue(new File(timone.getPage(2).getPathLow(folder)).length() > 0);
    }
}
