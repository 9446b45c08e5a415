/*
 * Drives the login dialog from the side menu header of the running app and checks what each
 * outcome leaves behind: a successful login, a logout, a failed call, a wrong password, an empty
 * field and the register button. Each test starts the app with StartTest.start, opens the dialog
 * with openLogin and fills and sends it with typeAndSend. The answer arrives asynchronously, so
 * the tests then poll with waitFor until the main looper has delivered it. A finished login or
 * logout is recognised by the rebuilt menu gaining or losing the profile entry, which menuHas
 * looks for in Utils.appMenu's adapter.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import it.taldalor.edicola.R;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.preferiti.Preferiti;
import it.taldalor.edicola.utils.Utils;
import it.taldalor.edicola.views.LoginDialog;
import it.taldalor.edicola.webchild.WebChildActivity;
import it.valvatec.cache.AppSettings;
import it.valvatec.rest.model.menu.MenuItem;

/** Login, logout and the profile, from the side menu of the running app. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Clears the stored token and username before each test, so every test begins logged out
     * whatever an earlier test saved in AppSettings.
     */
    @Before
    public void loggedOut() {
        AppSettings.setToken(RuntimeEnvironment.getApplication(), null);
        AppSettings.setUsername(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Polls at most 200 times with a 50 ms real sleep, about 10 seconds in all, and drains the
     * main looper after each sleep so callbacks posted by background work run. If the condition
     * still fails after the last round, the assert reports the given message.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Clicks the given header entry and drains the looper so the dialog is shown, then returns the
     * dialog of the fragment tagged "login". The logout tests also open this fragment, through the
     * logout entry, and use its logout button.
     */
    static Dialog openLogin(EdicolaContainer container, int entry) {
        container.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialog login = (LoginDialog) container.getSupportFragmentManager().findFragmentByTag("login");
        return login.getDialog();
    }

    /**
     * Always goes through the login entry, so it is meant for a logged-out app. It returns without
     * waiting for the answer, which the caller must await itself.
     */
    static Dialog typeAndSend(EdicolaContainer container, String user, String password) {
        Dialog dialog = openLogin(container, R.id.header_login_menu_container);
        ((EditText) dialog.findViewById(R.id.text_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.text_password)).setText(password);
        // The click only starts the request, so a success or a server error shows up later on the
        // main looper. A refusal of empty fields happens on the click itself, as
        // emptyFieldIsRefusedBeforeAnyCall shows.
        dialog.findViewById(R.id.btn_login).performClick();
        return dialog;
    }

    /**
     * Compares the action of each adapter item in a linear scan and returns false for an empty
     * menu. The tests use the profile action as the sign that the menu was rebuilt for a logged-in
     * user.
     */
    static boolean menuHas(String action) {
        for (int i = 0; i < Utils.appMenu.getAdapter().getCount(); i++)
            if (action.equals(Utils.appMenu.getAdapter().getItem(i).getAction()))
                return true;
        return false;
    }

    /**
     * Sends the test account's credentials and blocks until the profile entry appears. Callers can
     * then read the stored session values at once.
     */
    static void loginAsMario(EdicolaContainer container) throws InterruptedException {
        typeAndSend(container, "mario.rossi", "valdora2026");
        waitFor("menu rebuilt for the user", () -> menuHas(MenuBuilder.ACTION_PROFILO));
    }

    @Test
    public void loginFromMenuShowsTheUserInTheProfile() throws Exception {
        EdicolaContainer container = StartTest.start();
        loginAsMario(container);
        // The id and email are the values the test server returns for this account, now stored by
        // AppSettings.
        assertEquals(101, AppSettings.getUserID(container));
        assertEquals("mario.rossi@example.org", AppSettings.getEmail(container));
        assertEquals(View.VISIBLE, container.findViewById(R.id.header_logout_menu_container).getVisibility());
        assertEquals(View.GONE, container.findViewById(R.id.header_login_menu_container).getVisibility());
        // The session cookie carries the username under vv_user.
        assertEquals("mario.rossi", ApplicationDS.getInstance().getCookieData().get("vv_user"));
        // Scans every captured log line, so a change that logs the typed password fails here.
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse("the password is logged", log.msg.contains("valdora2026"));

        // Drawer position is adapter index plus one. For example, if the profile entry is adapter
        // item 2, the click goes to drawer row 3.
        ListView drawer = container.findViewById(R.id.drawer_list);
        for (int i = 0; i < Utils.appMenu.getAdapter().getCount(); i++)
            if (MenuBuilder.ACTION_PROFILO.equals(Utils.appMenu.getAdapter().getItem(i).getAction()))
                drawer.performItemClick(null, i + 1, 0);   // the header is at 0
        shadowOf(Looper.getMainLooper()).idle();
        TextView user = container.findViewById(R.id.logged_user_info);
        TextView message = container.findViewById(R.id.user_info_scadenza);
        assertEquals("Utente collegato: mario.rossi@example.org", user.getText().toString());
        assertTrue(message.getText().toString().contains("Abbonamento digitale attivo fino al 31/12/2026"));
    }

    @Test
    public void logoutFromMenuClearsTheTokenAndReturnsTheLoginEntry() throws Exception {
        EdicolaContainer container = StartTest.start();
        loginAsMario(container);
        NewsTest.menuEntry(container, MenuBuilder.ACTION_PROFILO);
        // Opened through the logout entry, the same fragment offers the logout button.
        Dialog dialog = openLogin(container, R.id.header_logout_menu_container);
        dialog.findViewById(R.id.logout_button).performClick();
        // Logout also finishes asynchronously, so the test waits until the profile entry is gone
        // from the rebuilt menu.
        waitFor("menu rebuilt without the user", () -> !menuHas(MenuBuilder.ACTION_PROFILO));
        assertNull(AppSettings.getToken(container));
        assertEquals(View.VISIBLE, container.findViewById(R.id.header_login_menu_container).getVisibility());
        assertEquals(View.GONE, container.findViewById(R.id.header_logout_menu_container).getVisibility());
        // The logout removes the vv_user cookie as well as the token.
        assertNull(ApplicationDS.getInstance().getCookieData().get("vv_user"));

        // The rebuilt menu has no entry selected: the one now where Profilo was answers a tap.
        NewsTest.menuEntry(container, MenuBuilder.ACTION_PREFERITI);
        assertTrue(NewsTest.current(container) instanceof Preferiti);
    }

    @Test
    public void failedLogoutCanBeTriedAgain() throws Exception {
        EdicolaContainer container = StartTest.start();
        loginAsMario(container);
        Dialog dialog = openLogin(container, R.id.header_logout_menu_container);
        // Only the logout call uses the unreachable endpoint; the login before it used the normal
        // one.
        StartTest.withEndpoint("http://127.0.0.1:9/api/v1/", () -> {
            View logout = dialog.findViewById(R.id.logout_button);
            logout.performClick();
            // The button is disabled on the click, before any answer, and the wait below checks
            // that a failure enables it again.
            assertFalse(logout.isEnabled());
            waitFor("logout button enabled again", logout::isEnabled);
            // A failed logout keeps the token, so the user stays logged in and can retry.
            assertNotNull(AppSettings.getToken(container));
            assertEquals(UNREACHABLE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        });
    }

    /**
     * Message expected whenever the server cannot be reached, for both login and logout.
     */
    static final String UNREACHABLE = "Si è verificato un errore di comunicazione. Si prega di riprovare tra breve.";

    @Test
    public void unreachableServerOnLoginShowsTheRetryAlert() throws Exception {
        EdicolaContainer container = StartTest.start();
        StartTest.withEndpoint("http://127.0.0.1:9/api/v1/", () -> {
            Dialog dialog = typeAndSend(container, "mario.rossi", "valdora2026");
            waitFor("alert shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(UNREACHABLE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The login dialog stays open behind the alert, so the user can send again without
            // retyping.
            assertTrue(dialog.isShowing());
        });
    }

    @Test
    public void wrongPasswordShowsTheRetryAlert() throws Exception {
        EdicolaContainer container = StartTest.start();
        typeAndSend(container, "mario.rossi", "sbagliata");
        waitFor("alert shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nome utente o password errati.", shadowOf(alert).getMessage().toString());
        // Besides the message, the alert's positive button is labelled for a retry.
        assertEquals("Riprova", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(AppSettings.isLogged(container));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() throws Exception {
        EdicolaContainer container = StartTest.start();
        // A password of three spaces counts as empty, so the fields are trimmed before the check.
        Dialog dialog = typeAndSend(container, "mario.rossi", "   ");
        // The refusal is shown at once, on the click, with no request sent.
        assertEquals("Insert username and password", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(AppSettings.isLogged(container));
    }

    @Test
    public void registerOpensItsPage() throws Exception {
        EdicolaContainer container = StartTest.start();
        Dialog dialog = openLogin(container, R.id.header_login_menu_container);
        dialog.findViewById(R.id.registrati_button).performClick();
        // Robolectric records the started intent instead of launching it, so the intent is read
        // back here.
        Intent intent = shadowOf(container).getNextStartedActivity();
        assertEquals(WebChildActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ApplicationDS.getInstance().getRegisterUrl(), intent.getStringExtra("url"));

        // Launches the recorded intent by hand to check that the page really loads the register
        // URL.
        WebChildActivity page = Robolectric.buildActivity(WebChildActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(intent.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webchild)).getLastLoadedUrl());
    }
}
