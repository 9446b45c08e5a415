/*
 * Tests for the keyword-alert screen reached from the Avvisami menu entry. Each test starts logged
 * out, logs a reader in through the LoginTest helpers and opens the screen from the drawer. apri()
 * waits for the server's keyword reply before the chips are read. Keywords persist on the backend
 * across openings within one run, so tests compare against what the server returned rather than
 * against a fixed list.
 */
package it.taldalor.edicola.main;

import static it.taldalor.edicola.main.LoginTest.menuHas;
import static it.taldalor.edicola.main.LoginTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.taldalor.edicola.R;
import it.taldalor.edicola.avvisami.Avvisami;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.utils.Utils;
import it.taldalor.edicola.views.LoginDialog;
import it.valvatec.cache.AppSettings;

/**
 * Keyword alerts from the menu's Avvisami entry, for lucia.bianchi: the keywords are kept per user
 * by the backend stand-in while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AvvisamiTest {

    /**
     * Clears the stored token and username so every test starts without a session, whatever
     * earlier tests left behind.
     */
    @Before
    public void loggedOut() {
        AppSettings.setToken(RuntimeEnvironment.getApplication(), null);
        AppSettings.setUsername(RuntimeEnvironment.getApplication(), null);
    }

    private static EdicolaContainer loggedIn() throws InterruptedException {
        EdicolaContainer c = StartTest.start();
        LoginTest.typeAndSend(c, "lucia.bianchi", "lettrice");
        // The menu is rebuilt asynchronously after login, so the test waits until the rebuilt menu
        // contains the Avvisami entry before going on.
        waitFor("menu rebuilt for the user", () -> menuHas(MenuBuilder.ACTION_AVVISAMI));
        return c;
    }

    /**
     * Uses the menu's own adapter, which has no header, so each match is clicked at i + 1 in the
     * drawer. Every matching entry is clicked, and no view is passed.
     */
    private static void voce(EdicolaContainer c, String action) {
        ListView drawer = c.findViewById(R.id.drawer_list);
        for (int i = 0; i < Utils.appMenu.getAdapter().getCount(); i++)
            if (action.equals(Utils.appMenu.getAdapter().getItem(i).getAction()))
                drawer.performItemClick(null, i + 1, 0);   // the header is at 0
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens Avvisami from the menu and waits for the server's keywords: a probe put in the chips'
     * container as the screen is built is removed when getKeywords' reply lays the chips out.
     */
    private static List<String> apri(EdicolaContainer c) throws InterruptedException {
        View probe = new View(c);
        // The callback adds a probe view to the chips' container of each Avvisami view created
        // while it is registered.
        FragmentManager.FragmentLifecycleCallbacks onBuilt = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof Avvisami)
                    ((ViewGroup) v.findViewById(R.id.wordContainer)).addView(probe);
            }
        };
        // Registered just before the click and unregistered just after, so only this opening's
        // view gets a probe. false limits it to this manager's own fragments.
        c.getSupportFragmentManager().registerFragmentLifecycleCallbacks(onBuilt, false);
        voce(c, MenuBuilder.ACTION_AVVISAMI);
        c.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(onBuilt);
        // Laying out the reply's chips empties the container, detaching the probe. A fresh view
        // therefore ends the wait only once the keywords have arrived.
        waitFor("the server's keywords", () -> probe.getParent() == null);
        return chips(c);
    }

    private static List<String> chips(EdicolaContainer c) {
        ViewGroup words = c.findViewById(R.id.wordContainer);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < words.getChildCount(); i++)
            out.add(((TextView) words.getChildAt(i).findViewById(R.id.text_item_avvisami)).getText().toString());
        return out;
    }

    private static String alert() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent dialog is read, and null means none has been shown. A later alert
        // hides an earlier one.
        return a == null ? null : shadowOf(a).getMessage().toString();
    }

    /** Types the word in the field (which has the focus, as when typing) and taps "+". */
    private static void aggiungi(EdicolaContainer c, String word) {
        EditText field = c.findViewById(R.id.editText_add_word);
        // The field takes the focus first, as a user typing would.
        field.requestFocus();
        field.setText(word);
        c.findViewById(R.id.add_item_avvisami).performClick();
    }

    @Test
    public void addedKeywordsAreSavedAndListedAgain() throws Exception {
        EdicolaContainer c = loggedIn();
        // Starts from whatever keywords the server already holds, so words saved by other tests do
        // not break the comparison.
        List<String> expected = apri(c);
        assertEquals("SALVA", ((Button) c.findViewById(R.id.btn_salva_avvisami)).getText().toString());

        // Two characters fall below the 3-to-30 range and are refused with an alert.
        aggiungi(c, "ab");
        assertEquals("Attenzione: la parola inserita deve essere compresa tra i 3 ed i 30 caratteri!", alert());
        // The surrounding spaces are trimmed, so the chip reads just the word.
        aggiungi(c, "  Ponte  ");
        aggiungi(c, "Biblioteca civica");
        expected.add("Ponte");
        expected.add("Biblioteca civica");
        assertEquals(expected, chips(c));

        c.findViewById(R.id.btn_salva_avvisami).performClick();
        waitFor("saved", () -> "Salvataggio avvenuto con successo!".equals(alert()));

        // Leaving for the newsstand and reopening forces a fresh keyword request, which shows what
        // the server saved.
        voce(c, MenuBuilder.ACTION_EDICOLA);
        assertEquals(expected, apri(c));
    }

    @Test
    public void removingEveryKeywordDeletesThemOnTheServer() throws Exception {
        EdicolaContainer c = loggedIn();
        apri(c);
        aggiungi(c, "maratona");
        ViewGroup words = c.findViewById(R.id.wordContainer);
        // Always removes child 0, since each removal shifts the remaining chips down.
        while (words.getChildCount() > 0)
            words.getChildAt(0).findViewById(R.id.remove_item_avvisami).performClick();

        c.findViewById(R.id.btn_salva_avvisami).performClick();
        waitFor("deleted", () -> "Tutte le parole sono state eliminate!".equals(alert()));
        voce(c, MenuBuilder.ACTION_EDICOLA);
        assertTrue(apri(c).isEmpty());
    }

    @Test
    public void afterLogoutTheButtonOpensTheLogin() throws Exception {
        EdicolaContainer c = loggedIn();
        apri(c);
        LoginTest.openLogin(c, R.id.header_logout_menu_container).findViewById(R.id.logout_button).performClick();
        // After logout the screen is rebuilt: the save button turns into a login button and the
        // input field is hidden.
        waitFor("screen rebuilt without the user", () -> "ACCEDI".equals(((Button) c.findViewById(R.id.btn_salva_avvisami)).getText().toString()));
        assertEquals(View.GONE, c.findViewById(R.id.editText_add_word).getVisibility());
        // No login dialog is shown until the button is tapped.
        assertNull(c.getSupportFragmentManager().findFragmentByTag("login"));

        c.findViewById(R.id.btn_salva_avvisami).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((LoginDialog) c.getSupportFragmentManager().findFragmentByTag("login")).getDialog().isShowing());
    }

    @Test
    public void aRefusedSaveIsReportedAsAnError() throws Exception {
        EdicolaContainer c = loggedIn();
        apri(c);
        aggiungi(c, "Ponte");
        // Only the save click runs with the endpoint pointed at a path the backend does not serve,
        // so the save request fails.
        StartTest.withEndpoint(System.getProperty("edicola.endpoint") + "nessuno/", () -> c.findViewById(R.id.btn_salva_avvisami).performClick());
        waitFor("the error", () -> "Si \u00e8 verificato un errore, riprova pi\u00f9 tardi!".equals(alert()));
    }

    @Test
    public void repliesAfterLeavingTheScreenAreDropped() throws Exception {
        EdicolaContainer c = loggedIn();
        // Backs out before the keyword reply can arrive, then gives it a second to come in and be
        // posted.
        voce(c, MenuBuilder.ACTION_AVVISAMI);
        c.onBackPressed();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        apri(c);
        c.findViewById(R.id.btn_salva_avvisami).performClick();
        // The save is also left before its reply. Neither late reply may show an alert.
        c.onBackPressed();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alert());
    }
}
