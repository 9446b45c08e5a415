/*
 * Exercises archive search: apri finds the search entry in the drawer, clicks it and builds
 * RicercaActivity from the intent the container started for result, and cerca sets the two date
 * pickers and the words and taps search. Results arrive in the background, so every check first
 * polls the list with waitFor while the main looper is idled. The number of search requests is
 * counted from log lines tagged GC that contain "/search?", which lets the paging and empty-query
 * tests check how many requests actually went out. The last tests drive the container's own
 * Ricerca fragment, which uses the same view ids, so cerca and sezioni work on it unchanged.
 */
package it.taldalor.edicola.main;

import static it.taldalor.edicola.main.StartTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import it.taldalor.edicola.R;
import it.taldalor.edicola.ricerca.Ricerca;
import it.taldalor.edicola.ricerca.RicercaActivity;
import it.taldalor.flipper.Flipper;
import it.valvatec.rest.model.menu.MenuItem;

/**
 * Search across the archive: the menu's entry opens RicercaActivity, which searches the first
 * edition (nazionale) on the backend stand-in; a result opens the reader at its page.
 */
@RunWith(RobolectricTestRunner.class)
public class RicercaTest {

    /**
     * Polls for up to 300 rounds of 50 ms sleep plus a looper idle, about 15 seconds: the sleep
     * lets background requests progress and the idle delivers the results they posted. The final
     * assertion fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the menu's search entry and opens what the container starts; waits for the sections. */
    private static RicercaActivity apri(EdicolaContainer c) throws InterruptedException {
        ListView drawer = c.findViewById(R.id.drawer_list);
        // Starts past the header views, because the drawer's adapter counts headers too, so the
        // position it returns is the one performItemClick expects. The scan has no upper bound and
        // relies on the menu holding a search entry.
        int pos = drawer.getHeaderViewsCount();
        while (!EdicolaContainer.ACTION_RICERCA.equals(((MenuItem) drawer.getAdapter().getItem(pos)).getAction()))
            pos++;
        drawer.performItemClick(null, pos, 0);
        // The search is started for result, and that result is how a picked article later gets
        // back to the container.
        ShadowActivity.IntentForResult next = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(RicercaActivity.class.getName(), next.intent.getComponent().getClassName());
        RicercaActivity r = Robolectric.buildActivity(RicercaActivity.class, next.intent).setup().get();
        // Waits for the section spinner to fill, so tests that pick a section by position find its
        // entries.
        sezioni(r);
        return r;
    }

    private static void data(Activity a, int id, int y, int m, int d) {
        a.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so a month of 12 is passed as 11.
        picker.updateDate(y, m - 1, d);
        // Confirming through BUTTON_POSITIVE runs the date-set listener as the OK button would,
        // which is what writes the date into the field.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Sets the range (Sept 1 to Dec 31, 2026 unless given) and the words, then taps search. */
    private static RecyclerView cerca(Activity a, String words, int... range) {
        // Range is {fromMonth, fromDay, toMonth, toDay}, all in the same year, and defaults to the
        // span given in the doc comment.
        int[] r = range.length > 0 ? range : new int[]{9, 1, 12, 31};
        data(a, R.id.datepicker_da, 2026, r[0], r[1]);
        data(a, R.id.datepicker_a, 2026, r[2], r[3]);
        ((EditText) a.findViewById(R.id.et_ricerca_parole)).setText(words);
        a.findViewById(R.id.button_cerca).performClick();
        // Returned at once, before any result has come in; callers wait on it.
        return a.findViewById(R.id.rv_ricerca);
    }

    private static int count(RecyclerView rv) {
        // Returns -1 while no adapter is set, so a wait for zero results cannot pass before the
        // search has answered.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static TextView row(RecyclerView rv, int position, int id) {
        // The position must already be laid out: findViewHolderForAdapterPosition returns null for
        // rows that are not bound.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * ShadowLog keeps the app's log output for the test, so each request URL logged under GC
     * counts as one search.
     */
    private static int searches() {
        int n = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GC"))
            if (l.msg.contains("/search?")) n++;
        return n;
    }

    @Test
    public void wordInTwoIssuesListsBothWithHighlights() throws Exception {
        RecyclerView rv = cerca(apri(start()), "lavori");
        waitFor(() -> count(rv) == 2);
        // Rows come newest first, which is why the later issue is at position 0.
        assertEquals("15/12/2026 - pag 1", row(rv, 0, R.id.text_data_ricerca_item_list).getText().toString());
        assertEquals("15/09/2026 - pag 1", row(rv, 1, R.id.text_data_ricerca_item_list).getText().toString());
        for (int i = 0; i < 2; i++) {
            Spanned text = (Spanned) row(rv, i, R.id.text_desc_ricerca_item_list).getText();
            // Each description carries at least one BackgroundColorSpan, and the first one must
            // cover exactly the searched word.
            BackgroundColorSpan mark = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
            assertEquals("lavori", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());
        }
    }

    @Test
    public void dateRangeAndSectionNarrowTheResults() throws Exception {
        RicercaActivity r = apri(start());
        RecyclerView rv = cerca(r, "autunno");
        waitFor(() -> count(rv) == 2);
        Spinner sezione = r.findViewById(R.id.tv_ricerca_sezione);
        // The assertion below pins position 5 to the Sport section, so a change in the section
        // order fails here instead of later.
        sezione.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sport", sezione.getSelectedItem());
        // A new section only takes effect when a new search runs, which narrows the two earlier
        // results to one.
        cerca(r, "autunno");
        waitFor(() -> count(rv) == 1);
        assertEquals("10/11/2026 - pag 4", row(rv, 0, R.id.text_data_ricerca_item_list).getText().toString());
        sezione.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        cerca(r, "autunno", 9, 1, 10, 31);
        // The count is already 1 from the previous search, so the wait also checks the row's date;
        // otherwise it could pass on the stale result.
        waitFor(() -> count(rv) == 1 && row(rv, 0, R.id.text_data_ricerca_item_list).getText().toString().startsWith("15/10/2026"));
        assertEquals("15/10/2026 - pag 2", row(rv, 0, R.id.text_data_ricerca_item_list).getText().toString());
    }

    @Test
    public void pagingLoadsTheNextPageOnce() throws Exception {
        // "il" is in all 21 articles of nazionale: a page of 20, then one more.
        RecyclerView rv = cerca(apri(start()), "il");
        waitFor(() -> count(rv) == 20);
        // Reaching the last row of the first page of 20 makes the list ask for the next page, and
        // idleFor lets the smooth scroll finish.
        rv.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> count(rv) == 21);
        // Scrolling to the new end must not ask for a third page, since the 21 results are already
        // in.
        rv.smoothScrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The extra sleep and idle give a request that should not happen time to show up in the
        // log before counting.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Both pages are in and the end of the list asks for nothing more.
        assertEquals(21, count(rv));
        // Exactly two requests: the first page and the single extra one.
        assertEquals(2, searches());
    }

    @Test
    public void emptyQueryIsRefused() throws Exception {
        // Words made only of spaces count as empty: an alert is shown and no request is logged.
        cerca(apri(start()), "   ");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Devi inserire almeno una parola", shadowOf(alert).getMessage().toString());
        assertEquals(0, searches());
    }

    @Test
    public void resultOpensTheReaderAtItsPageAndClosingItReopensTheSearch() throws Exception {
        EdicolaContainer c = start();
        RicercaActivity r = apri(c);
        RecyclerView rv = cerca(r, "gioielleria", 12, 1, 12, 31);
        waitFor(() -> count(rv) == 1);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking a result finishes the search activity with a result that holds the article.
        assertTrue(r.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the search's
        // result code and intent are handed to the container by hand.
        shadowOf(c).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());

        // The server allows the free issue of Dec 15: the reader opens at page 2 on the article.
        waitFor(() -> shadowOf(c).peekNextStartedActivityForResult().requestCode == Flipper.REQUEST_CODE);
        Intent flipper = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Flipper.class.getName(), flipper.getComponent().getClassName());
        assertEquals("20261215", flipper.getStringExtra("issue"));
        assertEquals(2, flipper.getIntExtra("pagina", 0));
        // The search result carries the id as articleId and the reader receives it as articleID;
        // the value must pass through unchanged.
        assertEquals(shadowOf(r).getResultIntent().getIntExtra("articleId", 0), flipper.getIntExtra("articleID", 0));

        // Back from the reader: the search opens again with its words and dates, and runs.
        shadowOf(c).receiveResult(flipper, Activity.RESULT_CANCELED, null);
        // When the reader is cancelled, the container restarts the search for result, filled with
        // the earlier words and dates.
        ShadowActivity.IntentForResult again = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(RicercaActivity.class.getName(), again.intent.getComponent().getClassName());
        RicercaActivity r2 = Robolectric.buildActivity(RicercaActivity.class, again.intent).setup().get();
        assertEquals("gioielleria", ((EditText) r2.findViewById(R.id.et_ricerca_parole)).getText().toString());
        assertEquals("01/12/2026", ((TextView) r2.findViewById(R.id.datepicker_da)).getText().toString());
        assertEquals("31/12/2026", ((TextView) r2.findViewById(R.id.datepicker_a)).getText().toString());
        RecyclerView rv2 = r2.findViewById(R.id.rv_ricerca);
        // The reopened search runs on its own, without cerca, and shows the same single result.
        waitFor(() -> count(rv2) == 1);
        // The reopen flag in ApplicationDS is cleared once used, so later returns do not reopen
        // the search again.
        assertFalse(ApplicationDS.getInstance().getOpenRicerca());
    }

    @Test
    public void twoMarkedWordsKeepTheWholeText() throws Exception {
        // Both words match one article; the description must still end with the article's last
        // words after both are marked.
        RecyclerView rv = cerca(apri(start()), "ponte fiume");
        waitFor(() -> count(rv) == 1);
        assertEquals("Riapre il ponte sul fiume Ardo", row(rv, 0, R.id.text_titolo_ricerca_item_list).getText().toString());
        assertTrue(row(rv, 0, R.id.text_desc_ricerca_item_list).getText().toString().endsWith("consegna in anticipo."));
    }

    /** The container's search screen (the one a keyword alert opens), here for a typed search. */
    private static void ricerca(EdicolaContainer c) {
        // An empty argument bundle makes this a typed search, with none of the data a keyword
        // alert brings.
        Ricerca r = new Ricerca();
        r.setArguments(new Bundle());
        c.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, r).addToBackStack(null).commit();
        // Running the transaction at once means the fragment's views exist before cerca looks them
        // up.
        c.getSupportFragmentManager().executePendingTransactions();
    }

    private static void sezioni(Activity a) throws InterruptedException {
        // Sections load in the background, and an empty spinner means they have not arrived yet.
        waitFor(() -> ((Spinner) a.findViewById(R.id.tv_ricerca_sezione)).getCount() > 0);
    }

    @Test
    public void containerSearchRunsWhenTheSectionsFailed() throws Exception {
        EdicolaContainer c = start();
        // The fragment is created while the endpoint cannot serve sections; the real endpoint is
        // back before the search, and it must still list both results without waiting on sezioni.
        StartTest.withEndpoint(System.getProperty("edicola.endpoint") + "nessuno/", () -> ricerca(c));
        RecyclerView rv = cerca(c, "lavori");
        waitFor(() -> count(rv) == 2);
    }

    @Test
    public void containerSearchShowsResultsAfterComingBack() throws Exception {
        EdicolaContainer c = start();
        ricerca(c);
        sezioni(c);
        RecyclerView first = cerca(c, "lavori");
        waitFor(() -> count(first) == 2);
        // Opening the archive replaces the search fragment, and back pops it again with fresh
        // views.
        ArchivioTest.openArchive(c);
        c.onBackPressed();
        // The recreated fragment reloads its sections, and a second search must show its result in
        // the new list.
        sezioni(c);
        RecyclerView rv = cerca(c, "gioielleria", 12, 1, 12, 31);
        waitFor(() -> count(rv) == 1);
    }
}
