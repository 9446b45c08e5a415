/*
 * Opens the paid issue from the newsstand, waits for the paywall dialog and checks its price line,
 * a purchase the server refuses and a restore with nothing owned. tapPaidIssue picks the day by
 * its view tag, finds the issue by its description text and taps the cover beside it. alertAfter
 * taps a paywall button, waits for a new dialog and returns its message.
 * BillingClient.setPurchaseForTests decides what a purchase returns and is cleared after each
 * test, so no purchase carries into the next one.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.taldalor.edicola.R;
import it.taldalor.edicola.views.PaywallDialog;

/**
 * The paywall: a paid issue of the server's newsstand (nazionale, 1 December 2026) is refused and
 * offers the paywall; the billing stand-in takes no payment, and the server accepts no purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private static final String PAID_ISSUE = "quotidiano | 1 dicembre 2026";
    /**
     * Product id reported by the purchase set up in aPurchaseTheServerRefusesShowsTheFailure.
     */
    private static final String PAID_SKU = "it.example.vocevaldora.copia_nazionale.20261201";

    @After
    public void nothingBought() {
        BillingClient.setPurchaseForTests(null);
    }

    /**
     * Searches the view tree depth first for the first TextView whose text equals the given string
     * exactly. Returns null if none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * A short real sleep followed by a looper drain, which gives background work time to post its
     * results.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the paid issue's day in the newsstand, taps its cover and waits for the paywall. */
    private static View tapPaidIssue(EdicolaContainer container) throws InterruptedException {
        View newsstand = container.findViewById(R.id.fragment_container);
        newsstand.findViewWithTag("20261201").performClick();
        idle();
        View description = find(newsstand, PAID_ISSUE);
        assertNotNull("the newsstand shows no " + PAID_ISSUE, description);
        ((View) description.getParent()).findViewById(R.id.itempager_img_cover).performClick();
        PaywallDialog paywall = null;
        // Polls at most 200 times, about 10 seconds, until the paywall fragment is attached under
        // its tag.
        for (int i = 0; i < 200 && paywall == null; i++) {
            idle();
            paywall = (PaywallDialog) container.getSupportFragmentManager().findFragmentByTag(PaywallDialog.TAG);
        }
        assertNotNull("no paywall", paywall);
        idle();
        // Returns the root of the paywall dialog's views, from which the tests find both the
        // single-copy and the restore button.
        return paywall.getDialog().findViewById(R.id.paywall_item_singola).getRootView();
    }

    private static String alertAfter(EdicolaContainer container, View button) throws InterruptedException {
        // Remembers the dialog showing before the tap, so the loop waits for a different, showing
        // dialog and not the paywall itself.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        Dialog alert = null;
        for (int i = 0; i < 200 && (alert == null || alert == before || !alert.isShowing()); i++) {
            idle();
            alert = ShadowDialog.getLatestDialog();
        }
        // Nothing was started, so the failure did not open the issue anyway.
        assertNull("the issue was opened", shadowOf(container).getNextStartedActivity());
        TextView message = alert.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void paidIssueShowsThePaywallWithItsDateAndPrice() throws Exception {
        EdicolaContainer container = StartTest.start();
        View paywall = tapPaidIssue(container);
        assertEquals("Copia del 01/12/2026: 1,50 €", ((TextView) paywall.findViewById(R.id.paywall_item_singola)).getText().toString());
        assertNull(shadowOf(container).getNextStartedActivity());
    }

    @Test
    public void aPurchaseTheServerRefusesShowsTheFailure() throws Exception {
        // Fake purchase whose JSON names the paid issue's product id and a token.
        BillingClient.setPurchaseForTests(new Purchase(
                "{\"productId\":\"" + PAID_SKU + "\",\"purchaseToken\":\"token-1\"}", "signature"));
        EdicolaContainer container = StartTest.start();
        View paywall = tapPaidIssue(container);
        assertEquals("Impossibile verificare la ricevuta dello store",
                alertAfter(container, paywall.findViewById(R.id.paywall_item_singola)));
    }

    @Test
    public void restoreWithNothingOwnedSaysSo() throws Exception {
        EdicolaContainer container = StartTest.start();
        View paywall = tapPaidIssue(container);
        assertEquals(container.getString(R.string.restore_incompleta),
                alertAfter(container, paywall.findViewById(R.id.paywall_ripristina)));
    }
}
