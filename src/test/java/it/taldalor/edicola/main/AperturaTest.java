/*
 * Drives EdicolaContainer openings through StartTest.start and checks which dialog each one puts
 * up, finding AsoDialog and TutorialDialog in the fragment manager. The openings counter sits in
 * the ASO preferences and is written before each start so that the next start lands on or off the
 * prompt opening. The tutorial flag sits in SharedPrefUtility and is cleared in setUp because that
 * object outlives a single test.
 */
package it.taldalor.edicola.main;

import static it.taldalor.edicola.main.StartTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.taldalor.edicola.R;
import it.taldalor.edicola.views.TutorialDialog;
import it.taldalor.utility.SharedPrefUtility;

/**
 * What an opening of the app shows (the tutorial on the first run, the rating prompt on the
 * opening the server's configuration names) and the reload after a long pause.
 */
@RunWith(RobolectricTestRunner.class)
public class AperturaTest {

    /**
     * The ASO preferences holding APERTURE_FATTE; each test writes the counter here before the app
     * reads it on the next start.
     */
    private SharedPreferences aso;

    @Before
    public void setUp() {
        // The tutorial has been seen; SharedPrefUtility keeps one preferences object per JVM.
        SharedPrefUtility.getInstance().setTutorial(false);
        aso = ApplicationDS.getInstance().getSharedPreferences(AsoConfig.ASO_PREFS_PATH, Context.MODE_PRIVATE);
    }

    /**
     * Returns the first fragment of the given class now attached to the container, or null; it is
     * package-visible so other tests can reuse it.
     */
    static <T extends Fragment> T shown(EdicolaContainer c, Class<T> type) {
        for (Fragment f : c.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Idling the main looper after the click lets the posted work, such as the dismissal or a
     * started intent, run before the caller asserts.
     */
    private static void click(DialogFragment d, int id) {
        d.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingPromptOnTheConfiguredOpeningOpensTheStoreLink() throws Exception {
        // The server's aso_n_aperture is 10: eight openings already made.
        aso.edit().putInt(AsoConfig.APERTURE_FATTE, 8).commit();
        // With 8 made, this start is the ninth opening, so no prompt appears; the next start is
        // the tenth.
        assertNull(shown(start(), AsoDialog.class));
        EdicolaContainer c = start();
        AsoDialog d = shown(c, AsoDialog.class);
        assertNotNull("no rating prompt at the 10th opening", d);
        TextView message = d.getDialog().findViewById(R.id.aso_message);
        assertEquals("Ti piace La Voce di Valdora? Lascia una recensione!", message.getText().toString());
        // Back leaves the prompt open: only its buttons close it.
        d.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("back closed the prompt", d.getDialog() != null && d.getDialog().isShowing());

        click(d, R.id.aso_button_1);
        // The first button starts a view intent for the store link from the container.
        Intent link = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/deploy/pages/recensione.html"));
        assertNull(shown(c, AsoDialog.class));
    }

    @Test
    public void secondButtonOffersTheMailShareSheet() throws Exception {
        // Nine made, so this single start is the tenth opening and shows the prompt.
        aso.edit().putInt(AsoConfig.APERTURE_FATTE, 9).commit();
        EdicolaContainer c = start();
        click(shown(c, AsoDialog.class), R.id.aso_button_2);
        Intent chooser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"redazione@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void laterAsksAgainAfterTheRimandoOpenings() throws Exception {
        aso.edit().putInt(AsoConfig.APERTURE_FATTE, 9).commit();
        EdicolaContainer c = start();
        click(shown(c, AsoDialog.class), R.id.aso_button_3);
        assertNull(shadowOf(c).getNextStartedActivity());
        // The counter is reset to 0, so the postponed count starts from this opening.
        assertEquals(0, aso.getInt(AsoConfig.APERTURE_FATTE, -1));
        // Postponed: not at the 10th opening any more, but at aso_n_aperture_rimando (20).
        aso.edit().putInt(AsoConfig.APERTURE_FATTE, 9).commit();
        // Nine made again: once postponed, the tenth opening no longer prompts.
        assertNull(shown(start(), AsoDialog.class));
        aso.edit().putInt(AsoConfig.APERTURE_FATTE, 19).commit();
        // Nineteen made, so this start is the twentieth opening, the postponed one.
        assertNotNull(shown(start(), AsoDialog.class));
    }

    @Test
    public void tutorialOnlyOnTheFirstRun() throws Exception {
        // Turns the first run back on after setUp cleared it, so only this test sees the tutorial.
        SharedPrefUtility.getInstance().setTutorial(true);
        EdicolaContainer c = start();
        TutorialDialog t = shown(c, TutorialDialog.class);
        assertNotNull("no tutorial on the first run", t);
        click(t, R.id.tutorial_close);
        assertNull(shown(c, TutorialDialog.class));
        // Closing the tutorial records it as seen, so the next start shows none.
        assertNull(shown(start(), TutorialDialog.class));
    }

    @Test
    public void returnAfterThirtyMinutesReloadsThroughSplashScreen() throws Exception {
        EdicolaContainer c = start();
        ApplicationDS app = ApplicationDS.getInstance();
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnStop(c);
        // Moves the time recorded at stop 29 minutes back instead of waiting: under the threshold,
        // so restart starts nothing.
        app.setStarting_background_time(app.getStarting_background_time() - 29 * 60000L);
        in.callActivityOnRestart(c);
        assertNull(shadowOf(c).getNextStartedActivity());
        assertFalse(c.isFinishing());

        in.callActivityOnStop(c);
        // The second stop records the time again, and this moves it 31 minutes back: over the
        // threshold, so restart starts SplashScreen and finishes the container.
        app.setStarting_background_time(app.getStarting_background_time() - 31 * 60000L);
        in.callActivityOnRestart(c);
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(c.isFinishing());
    }
}
