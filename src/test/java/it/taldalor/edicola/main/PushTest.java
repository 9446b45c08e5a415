/*
 * Exercises push handling under Robolectric: a payload is handed either to
 * FirebaseNotifications.onMessageReceived or, as a broadcast on the RECEIVE action, to the app's
 * receiver, and the posted notification is read back from the shadow NotificationManager. tocca
 * then follows the notification's content intent through SplashScreen into EdicolaContainer, so
 * each test can check where a tap lands: the Flipper reader for an issue, or the Ricerca fragment
 * for a keyword alert. The @Before step clears token and username in AppSettings, so every test
 * starts logged out and the keyword test has to log in by itself.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.ricerca.Ricerca;
import it.taldalor.flipper.Flipper;
import it.valvatec.cache.AppSettings;

/**
 * Pushes: a Firebase message and PushReceiver's keyword alert each post a notification whose tap
 * opens SplashScreen, which hands the push on to EdicolaContainer.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application context, used for the settings, the broadcasts and the
     * notification service alike.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void loggedOut() {
        // Both values are cleared, so a test that needs a user, such as the keyword alert, must
        // log in explicitly.
        AppSettings.setToken(ctx, null);
        AppSettings.setUsername(ctx, null);
    }

    private List<Notification> notifications() {
        // Idling first runs whatever the service or receiver posted to the main thread; reading
        // before that can return a list with no notifications yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification: SplashScreen starts with its intent and opens EdicolaContainer. */
    private static EdicolaContainer tocca(Notification n) throws InterruptedException {
        // getSavedIntent gives the Intent wrapped by the PendingIntent, so a tap is simulated by
        // building SplashScreen with that intent instead of sending the PendingIntent.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();
        // SplashScreen moves on asynchronously, so this polls with peek, which leaves the intent
        // queued for the getNextStartedActivity call that follows and consumes it.
        LoginTest.waitFor("SplashScreen did not open EdicolaContainer", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EdicolaContainer.class.getName(), next.getComponent().getClassName());
        EdicolaContainer container = Robolectric.buildActivity(EdicolaContainer.class, next).setup().get();
        // Lets the container's posted fragment work run, so callers see the screen the push chose.
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /**
     * Builds a RemoteMessage from a Bundle: the gcm.n. entries are the notification part that
     * RemoteMessage reads, and the plain keys become its data map with the target issue.
     */
    private static void firebaseMessage(String body, String edition, String issue, String ddtm) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.body", body);
        b.putString("newspaper", "vocevaldora");
        b.putString("edition", edition);
        b.putString("issue", issue);
        b.putString("ddtm", ddtm);
        // setupService creates the service through its lifecycle, then the message is delivered by
        // a direct call.
        Robolectric.setupService(FirebaseNotifications.class).onMessageReceived(new RemoteMessage(b));
    }

    @Test
    public void eachFirebaseNotificationOpensItsOwnIssue() throws Exception {
        StartTest.start();
        firebaseMessage("Il numero del 15 settembre \u00e8 in edicola", "nazionale", "20260915", "2026-09-15");
        firebaseMessage("Il numero del 14 dicembre \u00e8 in edicola", "valdora", "20261214", "2026-12-14");

        Notification older = null, newer = null;
        // Tells the two notifications apart by body text rather than by position, and the
        // assertions below check that the second push did not replace the first one's issue extra.
        for (Notification n : notifications())
            if (n.extras.getString(Notification.EXTRA_TEXT).contains("14 dicembre")) newer = n; else older = n;
        assertEquals("20260915", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("issue"));
        assertEquals("20261214", shadowOf(newer.contentIntent).getSavedIntent().getStringExtra("issue"));

        // Only the newer notification is tapped; it has to reach Flipper with its own edition and
        // issue, not the other push's.
        Intent reader = ApriIssueTest.nextForResult(tocca(newer), Flipper.class);
        assertEquals("valdora", reader.getStringExtra("edition"));
        assertEquals("20261214", reader.getStringExtra("issue"));
        // After the tap the push data in ApplicationDS is cleared, so the same notification is not
        // acted on again.
        assertNull(ApplicationDS.getInstance().getNotificationData());
    }

    @Test
    public void keywordAlertListsTheIssuesMatchingArticles() throws Exception {
        LoginTest.loginAsMario(StartTest.start());   // mario.rossi's keywords: ponte, biblioteca
        // The broadcast is limited to the app's package so only its receiver gets it; avvisami set
        // to "1" selects the keyword alert, and download carries the issue as JSON.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ctx.getPackageName())
                .putExtra("avvisami", "1").putExtra("body", "Nuovi articoli per le tue parole chiave")
                .putExtra("download", "{\"newspaper\":\"vocevaldora\",\"edition\":\"valdora\",\"issue\":\"20261214\",\"issue_date\":\"2026-12-14\"}");
        ctx.sendBroadcast(push);

        // Only one notification is expected, so the first one is the alert.
        Notification n = notifications().get(0);
        assertEquals("Nuovi articoli per le tue parole chiave", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel plays on the notification stream, not the alarm's.
        assertEquals(AudioAttributes.USAGE_NOTIFICATION, ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()).getAudioAttributes().getUsage());
        EdicolaContainer c = tocca(n);
        // A keyword alert opens the search fragment inside the container rather than the reader.
        assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Ricerca);
        RecyclerView rv = c.findViewById(R.id.rv_ricerca);
        // Results load in the background, so this waits until the adapter exists and holds exactly
        // one article.
        LoginTest.waitFor("matching articles listed", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        TextView titolo = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_titolo_ricerca_item_list);
        assertEquals("La biblioteca di Valdora cerca volontari", titolo.getText().toString());
    }

    @Test
    public void alertOtherThanOnePostsNothing() throws Exception {
        // No download extra is needed: an avvisami value other than "1" must post nothing at all.
        ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ctx.getPackageName())
                .putExtra("avvisami", "0").putExtra("body", "x"));
        assertTrue(notifications().isEmpty());
    }
}
