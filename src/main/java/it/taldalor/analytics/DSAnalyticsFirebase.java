/*
 * Static helpers that turn app events into Firebase Analytics events: each public method fills a
 * Bundle with its parameters and hands a fixed event name and the bundle to logEvent. Events about
 * an issue start from issueBundle, so newspaper, edition and issue always travel under the same
 * three keys, with page or article added on top. No state is kept, and the context only serves to
 * reach the analytics instance.
 */
package it.taldalor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Eventi di analytics dell'app, inviati a Firebase Analytics.
 */
public class DSAnalyticsFirebase {

    /**
     * The analytics instance is looked up on every call instead of being held in a field, so no
     * Context is retained between events.
     */
    private static void logEvent(Context context, String name, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }

    private static Bundle issueBundle(String newspaper, String edition, String issue) {
        Bundle bundle = new Bundle();
        bundle.putString("newspaper", newspaper);
        bundle.putString("edition", edition);
        bundle.putString("issue", issue);
        return bundle;
    }

    public static void aperturaApp(Context context) {
        // Events without parameters still pass an empty Bundle rather than null.
        logEvent(context, "apertura_app", new Bundle());
    }

    public static void login(Context context, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        logEvent(context, "login", bundle);
    }

    public static void logout(Context context) {
        logEvent(context, "logout", new Bundle());
    }

    public static void endPayment(Context context) {
        logEvent(context, "end_payment", new Bundle());
    }

    public static void aperturaRicerca(Context context, String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        logEvent(context, "apertura_ricerca", bundle);
    }

    public static void aperturaArticolo(Context context, String newspaper, String edition, String issue, String article) {
        Bundle bundle = issueBundle(newspaper, edition, issue);
        bundle.putString("article", article);
        logEvent(context, "apertura_articolo", bundle);
    }

    public static void beginDownloadIssue(Context context, String newspaper, String edition, String issue) {
        logEvent(context, "begin_download_issue", issueBundle(newspaper, edition, issue));
    }

    public static void endDownloadIssue(Context context, String newspaper, String edition, String issue) {
        logEvent(context, "end_download_issue", issueBundle(newspaper, edition, issue));
    }

    public static void numberCurrentPage(Context context, String newspaper, String edition, String issue, String page) {
        Bundle bundle = issueBundle(newspaper, edition, issue);
        bundle.putString("page", page);
        logEvent(context, "number_current_page", bundle);
    }
}
