/*
 * Until destroy, the download thread holds this object, and through it the activity. start builds
 * the bar and attaches as listener. resume reattaches the same object to a new or returning
 * Downloader, and destroy detaches it and removes the bar.
 */
package it.taldalor.flipper.download;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import it.valvatec.rest.model.timone.Page;
import it.valvatec.rest.model.timone.Timone;

/**
 * Follows the Downloader while the reader is open: a thin progress bar at the top of the screen
 * until every page is there, and for each page that completes the broadcast
 * ACTION_RENDER_COMPLETED + "_" + page number (extra "page"), on which the surfaces showing that
 * page load it.
 */
public class ProgressDownload implements OnDownload {

    /**
     * Receivers match the action with the page number appended, e.g. RENDER_COMPLETED_12 for page
     * 12.
     */
    public static final String ACTION_RENDER_COMPLETED = "it.taldalor.flipper.RENDER_COMPLETED";

    private final Activity activity;
    private final ProgressBar progressBar;
    /**
     * The Downloader this object listens to; null after destroy.
     */
    private Downloader downloader;

    private ProgressDownload(Activity activity) {
        this.activity = activity;
        // Horizontal style for a determinate bar; it stays hidden until update sees progress below
        // max.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Laid over the activity's content frame, anchored at its top edge.
        content.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public static ProgressDownload start(Activity activity, Downloader downloader) {
        ProgressDownload progressDownload = new ProgressDownload(activity);
        progressDownload.resume(downloader);
        return progressDownload;
    }

    public void resume(Downloader downloader) {
        this.downloader = downloader;
        // Attaching starts a Downloader that has not started yet.
        downloader.setOnDownloadListener(this);
        // Shows the current state at once, since the next callback comes only when another page
        // finishes.
        update(downloader.getProgress(), downloader.getMaxProgress());
    }

    public void destroy() {
        if (downloader != null) {
            // A null listener never starts the thread, so detaching is all this does.
            downloader.setOnDownloadListener(null);
            downloader = null;
        }
        ViewGroup parent = (ViewGroup) progressBar.getParent();
        if (parent != null) {
            parent.removeView(progressBar);
        }
    }

    private void update(final int progress, final int max) {
        // Callbacks arrive on the download thread, so the view changes are posted to the UI thread
        // with the values captured.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                // Hidden once every page is in, e.g. 40 of 40, and also for an issue with 0 pages.
                progressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Only pageCompleted drives the bar and the broadcasts; the other steps need no display.
     */
    @Override
    public void started(int totalpage, int total) {
    }

    @Override
    public void sqlCompleted(int totalpage, int total) {
    }

    @Override
    public void coverCompleted(int totalpage, int total) {
    }

    @Override
    public void thumbCompleted(int total, int totaltoload, Page page) {
    }

    @Override
    public void pdfCompleted(int total, int totaltoload, Page page) {
    }

    @Override
    public void pageCompleted(int total, int totaltoload, Page page) {
        Intent intent = new Intent(ACTION_RENDER_COMPLETED + "_" + page.getPage());
        // Restricts delivery to receivers in this app.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("page", page.getPage().intValue());
        activity.getApplicationContext().sendBroadcast(intent);
        // total is already increased, so the last page brings the bar to max and hides it.
        update(total, totaltoload);
    }

    @Override
    public void completed(Timone timone) {
    }
}
