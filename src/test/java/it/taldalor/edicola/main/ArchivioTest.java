/*
 * Robolectric tests drive the back-issue archive through its real screens. Each test starts the
 * container with StartTest, opens the archive from the drawer and then reads the pager. Page 0
 * holds the server's grid for one month, the period label and the year/month picker dialog. Page 1
 * lists the issues recorded by downloaded(), which writes both a database row and a cover file on
 * disk. settle() must follow any action that starts archive requests, or grids are read before
 * their replies fill them. The helpers are static so other test classes can reuse them.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import it.db.ConfigurationDB;
import it.taldalor.edicola.R;
import it.taldalor.edicola.archivioarretrati.ArchivioArretrati;
import it.taldalor.edicola.archivioarretrati.ArchivioArretratiPicker;
import it.taldalor.edicola.archivioarretrati.ViewArchivioArretrati;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.flipper.Flipper;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.valvatec.rest.model.menu.MenuItem;

/**
 * The archive of back issues (menu entry open.archivio, or the reader's archive button): the
 * server's issues of a month, the year/month picker, opening a cover, the downloaded issues.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivioTest {

    /**
     * Newspaper code used in the folder paths that downloaded() builds and in the extras the
     * reader is expected to receive.
     */
    static final String NP = "vocevaldora";

    /**
     * Robolectric leaves work posted to the main looper pending, so the effects of a click or a
     * reply only appear after this runs the queue.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until no archive request is under way and what they posted to the screen has run. A
     * request runs on a thread of the test's group; one just started has no frames yet.
     */
    static void settle() throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, roughly ten seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            // A request counts as running if another thread in the test's thread group has a
            // ViewArchivioArretrati frame, or has no frames at all because it has only just
            // started. The polling thread itself is excluded.
            boolean requests = Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
                    && t.getKey().getThreadGroup() == Thread.currentThread().getThreadGroup()
                    && (t.getValue().length == 0 || Arrays.stream(t.getValue()).anyMatch(
                            frame -> frame.getClassName().startsWith(ViewArchivioArretrati.class.getName()))));
            // Both checks are needed. A finished request may still have posted results that have
            // not run, and an idle looper says nothing about threads still waiting on the server.
            if (!requests && shadowOf(Looper.getMainLooper()).isIdle())
                return;
            // The sleep gives request threads time to progress, and the idle that follows runs
            // whatever they posted before the next check.
            Thread.sleep(50);
            idle();
        }
        fail("archive requests still under way");
    }

    /** Opens the archive from the side menu and returns its pager, once its requests are answered. */
    static ViewPager openArchive(EdicolaContainer container) throws InterruptedException {
        // Waits for the archive's requests, so the returned pager's pages already hold the
        // server's answer.
        ViewPager pager = tapArchive(container);
        settle();
        return pager;
    }

    /**
     * Returns without waiting for requests, so a test can observe the screen while the archive's
     * index is still loading.
     */
    static ViewPager tapArchive(EdicolaContainer container) {
        ListView drawer = container.findViewById(R.id.drawer_list);
        // The header is at 0 of the list.
        int position = 1;
        // Starts past the header because the drawer's adapter includes it, which keeps adapter
        // positions equal to click positions. The loop has no upper bound, so the menu must
        // contain the archive action.
        while (!MenuBuilder.ACTION_ARCHIVIO.equals(((MenuItem) drawer.getAdapter().getItem(position)).getAction()))
            position++;
        // Passing the child at the same index as the position assumes the list sits at its top,
        // where child indexes match adapter positions.
        drawer.performItemClick(drawer.getChildAt(position), position, 0);
        idle();
        return container.findViewById(R.id.archivio_pager);
    }

    /**
     * Reads the issues from the adapter rather than from laid-out rows, so items that are not on
     * screen are included.
     */
    static List<String> descriptions(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            out.add(((Issue) grid.getAdapter().getItem(i)).getIssueDescription());
        return out;
    }

    static String period(View page) {
        return ((TextView) page.findViewById(R.id.selected_period_text)).getText().toString();
    }

    /** Taps the calendar button and returns the picker's dialog. */
    static Dialog openPicker(EdicolaContainer container) {
        container.findViewById(R.id.archivio_calendar_btn).performClick();
        idle();
        // The picker is found among the fragments by type. Only one whose dialog is showing
        // counts, so an earlier picker still held by the fragment manager is skipped.
        for (Fragment f : container.getSupportFragmentManager().getFragments())
            if (f instanceof ArchivioArretratiPicker && ((ArchivioArretratiPicker) f).getDialog().isShowing())
                return ((ArchivioArretratiPicker) f).getDialog();
        throw new AssertionError("picker not shown");
    }

    /** Turns a wheel as a user would: the new value and the picker's listener. */
    static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        // setValue alone does not notify the listener, so the listener is called by hand with the
        // old and new values, as a real scroll would.
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    static void select(Dialog picker) throws InterruptedException {
        // Choosing a period starts a new request for that month, hence the settle.
        picker.findViewById(R.id.select_date_btn).performClick();
        settle();
    }

    @Test
    public void archiveListsTheServersIssuesOfTheNewestMonth() throws Exception {
        EdicolaContainer container = StartTest.start();
        // Child 0 of the pager is the online page.
        View online = openArchive(container).getChildAt(0);
        GridView grid = online.findViewById(R.id.gridview_archivioarretrati);
        // December 2026: both editions' issues of that month, in one grid.
        assertEquals(Arrays.asList("15 dicembre 2026", "1 dicembre 2026", "14 dicembre 2026"), descriptions(grid));
        assertEquals("Dicembre 2026", period(online));
        // The period's reset button stays hidden while the default period, the newest month, is
        // shown.
        assertEquals(View.GONE, online.findViewById(R.id.selected_period_del).getVisibility());
        assertEquals("La Voce di Valdora", ((TextView) online.findViewById(R.id.edizione_text)).getText().toString());
    }

    @Test
    public void pickingAnotherYearAndMonthChangesTheGrid() throws Exception {
        EdicolaContainer container = StartTest.start();
        View online = openArchive(container).getChildAt(0);
        GridView grid = online.findViewById(R.id.gridview_archivioarretrati);

        Dialog picker = openPicker(container);
        NumberPicker years = picker.findViewById(R.id.year_picker);
        NumberPicker months = picker.findViewById(R.id.month_picker);
        // Years are offered newest first. The months wheel lists only months that have issues in
        // the selected year, also newest first.
        assertArrayEquals(new String[]{"2026", "2025"}, years.getDisplayedValues());
        assertArrayEquals(new String[]{"Dicembre", "Novembre", "Ottobre", "Settembre"}, months.getDisplayedValues());
        // Moving to the second year refills the months wheel with that year's months, here a
        // single one.
        turn(years, 1);
        assertArrayEquals(new String[]{"Giugno"}, months.getDisplayedValues());
        select(picker);
        assertEquals(Arrays.asList("10 giugno 2025"), descriptions(grid));
        assertEquals("Giugno 2025", period(online));
        // A non-default period shows its reset button.
        assertEquals(View.VISIBLE, online.findViewById(R.id.selected_period_del).getVisibility());

        // Reopened, the picker stands on the chosen year and its month: Select keeps the period.
        select(openPicker(container));
        assertEquals("Giugno 2025", period(online));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(Arrays.asList("10 giugno 2025"), descriptions(grid));

        // Back to the newest year: its first month, the default period, which has nothing to reset.
        picker = openPicker(container);
        turn(picker.findViewById(R.id.year_picker), 0);
        select(picker);
        // The default month's three issues are back in the grid.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Dicembre 2026", period(online));
        assertEquals(View.GONE, online.findViewById(R.id.selected_period_del).getVisibility());
    }

    @Test
    public void aCoverOpensItsIssueAndTheReaderLeadsBackToTheArchive() throws Exception {
        EdicolaContainer container = StartTest.start();
        GridView grid = openArchive(container).getChildAt(0).findViewById(R.id.gridview_archivioarretrati);
        assertEquals("15 dicembre 2026", ((Issue) grid.getAdapter().getItem(0)).getIssueDescription());
        // Opening the cover reaches the reader asynchronously, so the loop below polls up to 100
        // times 50 ms for the started activity.
        grid.getChildAt(0).findViewById(R.id.issue_cover_network).performClick();

        Intent toReader = null;
        for (int i = 0; i < 100 && toReader == null; i++) {
            Thread.sleep(50);
            idle();
            toReader = shadowOf(container).getNextStartedActivity();
        }
        assertNotNull("the free issue was not opened", toReader);
        assertEquals(Flipper.class.getName(), toReader.getComponent().getClassName());
        // The reader receives the newspaper, the edition code and the compact issue code of the
        // tapped cover.
        assertEquals(NP, toReader.getStringExtra("newspaper"));
        assertEquals("nazionale", toReader.getStringExtra("edition"));
        assertEquals("20261215", toReader.getStringExtra("issue"));

        Flipper flipper = Robolectric.buildActivity(Flipper.class, toReader).setup().get();
        // The archive button needs a connection: Robolectric's network has no type name, a device's has.
        NetworkInfo network = ((ConnectivityManager) flipper.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        flipper.findViewById(R.id.btn_archivio).performClick();
        // The archive button finishes the reader and starts the container again.
        assertTrue(flipper.isFinishing());
        Intent back = null;
        // Drains every started activity and keeps the last one aimed at the container, since the
        // reader may start others as well.
        for (Intent i; (i = shadowOf(flipper).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(EdicolaContainer.class.getName())) back = i;
        assertNotNull(back);
        // CLEAR_TOP brings back the existing container instead of stacking a new one on the
        // reader.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A container built from that intent must land directly on the archive fragment and reload
        // its server data.
        EdicolaContainer again = Robolectric.buildActivity(EdicolaContainer.class, back).setup().get();
        settle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArchivioArretrati);
        // Opened again: the server's issues of the newest month, of all editions, and of the month picked.
        GridView shown = ((ViewPager) again.findViewById(R.id.archivio_pager)).getChildAt(0).findViewById(R.id.gridview_archivioarretrati);
        assertEquals(Arrays.asList("15 dicembre 2026", "1 dicembre 2026", "14 dicembre 2026"), descriptions(shown));
        Dialog picker = openPicker(again);
        // Month index 1 is the second month of the newest year.
        turn(picker.findViewById(R.id.month_picker), 1);
        select(picker);
        assertEquals(Arrays.asList("10 novembre 2026", "20 novembre 2026"), descriptions(shown));
    }

    /** A downloaded issue as Starter records it: its row and its folder with the cover. */
    static void downloaded(EdicolaContainer container, String edition, String description, String date, String day) throws Exception {
        // Folder layout is issues/newspaper/issue/edition/COVER. The mkdirs assertion means the
        // same issue and edition cannot be recorded twice in one test.
        File folder = new File(container.getFilesDir(), "issues/" + NP + "/" + date + "/" + edition + "/COVER");
        assertTrue(folder.mkdirs());
        File cover = new File(folder, "low.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A small blank PNG gives the offline grid a real file to decode into a drawable.
            Bitmap.createBitmap(30, 42, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Issue issue = new Issue();
        issue.setNewspaper(NP);
        issue.setEdition(edition);
        issue.setEditionDescription(description);
        issue.setIssue(date);
        issue.setIssueDescription(day);
        issue.setVersion(date + "0600");
        // The row stores the cover's file path, which the offline grid loads from disk.
        issue.setCoverLow(cover.getPath());
        new ConfigurationDB(container).insertDownloadedIssue(issue);
    }

    /**
     * Each group is labelled with its name plus the first issue of its first edition. A group with
     * no edition or no issue would make get(0) throw.
     */
    static List<String> names(ExpandableListAdapter menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getGroupCount(); i++)
            out.add(((NewsstandItem) menu.getGroup(i)).getName() + " " + ((NewsstandItem) menu.getGroup(i)).getEditions().get(0).getIssues().get(0).getIssue());
        return out;
    }

    @Test
    public void downloadedTabListsTheDownloadedIssuesAndDeletesOne() throws Exception {
        EdicolaContainer container = StartTest.start();
        // Three downloads, two of them different editions of the same day, so deleting one edition
        // must leave the other.
        downloaded(container, "nazionale", "Nazionale", "20261201", "1 dicembre 2026");
        downloaded(container, "nazionale", "Nazionale", "20261215", "15 dicembre 2026");
        downloaded(container, "valdora", "Cronaca di Valdora", "20261215", "15 dicembre 2026");
        ViewPager pager = openArchive(container);
        // The offline tab moves the pager to page 1.
        container.findViewById(R.id.archivio_tab_offline).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        View offline = pager.getChildAt(1);
        ExpandableListView menu = offline.findViewById(R.id.listview_archivioarretrati);
        GridView grid = offline.findViewById(R.id.gridview_archivioarretrati);
        // One group per downloaded issue, newest first within an edition, with the editions in the
        // order shown.
        assertEquals(Arrays.asList("Nazionale 20261215", "Nazionale 20261201", "Cronaca di Valdora 20261215"), names(menu.getExpandableListAdapter()));
        assertEquals("20261215", ((Issue) grid.getAdapter().getItem(0)).getIssue());
        // The cover drawable comes from the PNG written by downloaded().
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.issue_cover_locale)).getDrawable());
        // Downloaded issues are not filtered by period.
        assertEquals(View.GONE, offline.findViewById(R.id.selected_period_layout).getVisibility());

        // The last entry: the grid shows it; deleted, the selection moves to the new last entry.
        menu.getChildAt(2).performClick();
        settle();
        assertEquals("valdora", ((Issue) grid.getAdapter().getItem(0)).getEdition());
        grid.getChildAt(0).findViewById(R.id.issue_delete_btn).performClick();
        // Confirms the deletion in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Only that edition's row and folder are gone; the other edition of the same day stays.
        ConfigurationDB db = new ConfigurationDB(container);
        assertNull(db.getDownloadedIssue(NP, "20261215", "valdora"));
        assertNotNull(db.getDownloadedIssue(NP, "20261215", "nazionale"));
        assertFalse(new File(container.getFilesDir(), "issues/" + NP + "/20261215/valdora").exists());
        assertTrue(new File(container.getFilesDir(), "issues/" + NP + "/20261215/nazionale").exists());
        assertEquals(Arrays.asList("Nazionale 20261215", "Nazionale 20261201"), names(menu.getExpandableListAdapter()));
        assertEquals("20261201", ((Issue) grid.getAdapter().getItem(0)).getIssue());
    }

    /** Supplements on the newsstand: one whose edition has no issues yet comes first, one follows. */
    static void supplementi() {
        // Changes the shared newsstand list held by ApplicationDS. It must therefore run after
        // start and before the archive is opened, which reads that list.
        List<NewsstandItem> items = ApplicationDS.getInstance().getEdicolaItems();
        Edition empty = new Edition();
        empty.setNewspaper(NP);
        empty.setEdition("valdora");
        empty.setIssues(new ArrayList<>());
        NewsstandItem first = new NewsstandItem(), last = new NewsstandItem();
        first.setName("Supplemento");
        first.setEditions(new ArrayList<>(Arrays.asList(empty)));
        last.setName("Inserto");
        // The appended item reuses the real first item's editions, so it has issues to list.
        last.setEditions(items.get(0).getEditions());
        // Inserted ahead of the real newspaper, so the test also shows that an empty entry in
        // first place is skipped.
        items.add(0, first);
        items.add(last);
    }

    @Test
    public void menuListsTheNewspapersThatHaveIssues() throws Exception {
        EdicolaContainer container = StartTest.start();
        supplementi();
        ExpandableListView menu = openArchive(container).getChildAt(0).findViewById(R.id.listview_archivioarretrati);
        // The supplement with no issues is left out, which is also required for names() to succeed
        // on every group.
        assertEquals(Arrays.asList("La Voce di Valdora 20261215", "Inserto 20261215"), names(menu.getExpandableListAdapter()));
    }

    @Test
    public void openPickersCloseWhenTheScreenIsRebuilt() throws Exception {
        ActivityController<EdicolaContainer> controller = StartTest.startController();
        supplementi();
        // inserti_text opens a dialog fragment of its own; together with the picker, two dialog
        // fragments are open.
        openArchive(controller.get()).getChildAt(0).findViewById(R.id.inserti_text).performClick();
        openPicker(controller.get());
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).count());
        // Rebuilding the activity must drop both dialogs while keeping the archive as the shown
        // fragment.
        controller.recreate();
        settle();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            assertFalse(f.toString(), f instanceof DialogFragment);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArchivioArretrati);
    }

    @Test
    public void aSelectedCoverKeepsItsCheckWhenItsRowIsBoundAgain() throws Exception {
        EdicolaContainer container = StartTest.start();
        downloaded(container, "nazionale", "Nazionale", "20261201", "1 dicembre 2026");
        ViewPager pager = openArchive(container);
        container.findViewById(R.id.archivio_tab_offline).performClick();
        idle();
        GridView grid = pager.getChildAt(1).findViewById(R.id.gridview_archivioarretrati);
        // A long press on a local cover selects it and shows its check.
        grid.getChildAt(0).findViewById(R.id.issue_cover_locale).performLongClick();
        grid.invalidateViews();   // rows bound again, as when scrolled
        idle();
        View row = grid.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.issue_check).getVisibility());
        row.findViewById(R.id.issue_cover_locale).performLongClick();
        // A second long press on the rebound row deselects it.
        assertEquals(View.GONE, row.findViewById(R.id.issue_check).getVisibility());
    }

    @Test
    public void whileItsIndexLoadsTheScreenAnswersAndWithoutItTheCalendarSaysSo() throws Exception {
        EdicolaContainer container = StartTest.start();
        // A server that takes the index request and never answers; closed, it ends the request.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Watchdog that closes the socket after five seconds, so a stuck request cannot hang
            // the test if the body never closes it.
            new Thread(() -> {
                try {
                    Thread.sleep(5000);
                    silent.close();
                } catch (Exception ignored) {
                }
            }).start();
            // The endpoint override covers only the lambda, during which the archive's index
            // request is sent to the silent server.
            StartTest.withEndpoint("http://127.0.0.1:" + silent.getLocalPort() + "/", () -> {
                tapArchive(container);
                // The socket still being open proves tapArchive returned while the index was still
                // pending, so the screen did not wait for it.
                assertFalse("the archive waited for its index", silent.isClosed());
                // Closing the socket makes the pending request fail, and settle waits for that
                // failure to be handled.
                silent.close();
                settle();
            });
        }
        // With no index loaded, the calendar button opens no picker and shows an error toast
        // instead.
        container.findViewById(R.id.archivio_calendar_btn).performClick();
        idle();
        assertEquals("Errore durante il caricamento degli arretrati", ShadowToast.getTextOfLatestToast());
    }
}
