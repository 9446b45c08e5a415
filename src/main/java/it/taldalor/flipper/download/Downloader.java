/*
 * Runs an issue download on its own thread. run fetches the database file, then optionally the
 * enrichments, then the cover, then each page's thumbnail, PDF and rendered low image in order,
 * calling the OnDownload listener after each successful step. The static instance lets screens
 * that come and go reattach to the same download, and setOnDownloadListener swaps the receiver
 * without restarting anything. progress, coverCompleted and started are volatile, so UI threads
 * reading the getters see the download thread's updates.
 */
package it.taldalor.flipper.download;

import android.content.Context;
import android.util.DisplayMetrics;

import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.Params;
import it.valvatec.rest.model.arricchimenti.EnrichmentsResponse;
import it.valvatec.rest.model.timone.Cover;
import it.valvatec.rest.model.timone.Page;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.PDFUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an issue into the folders named by Timone and Page: sqlite.db, the cover, then per
 * page the thumbnail and the PDF, and renders the low-resolution JPEG of each page from its PDF.
 * Remote files are read from Params.getDeployUrl() followed by the path given in the timone.
 * Files already on disk are not downloaded again, but are reported as the others, so a download
 * started again reports every page. One download runs in the process (getInstance); it starts
 * when its first listener is set, so no step goes unreported. The listener is called on this
 * thread.
 */
public class Downloader extends Thread {

    private static final String TAG = "Downloader";

    /**
     * Read and written only inside static synchronized methods, so the class lock guards it.
     */
    private static Downloader instance;

    private final Context context;
    private final Timone timone;
    private final boolean enAllowed;
    private final String folder;
    private final long starting_time;
    /**
     * One client for every file of this download, so OkHttp can reuse its connections.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Copied into a local before each callback, since another thread may replace or clear it at
     * any moment.
     */
    private volatile OnDownload onDownload;
    private volatile boolean started = false;
    private volatile boolean coverCompleted = false;
    /**
     * Pages fully finished, meaning thumbnail, PDF and low image are all present; only the
     * download thread writes it.
     */
    private volatile int progress = 0;
    /**
     * Taken from getNpagine at construction; completed fires only when progress reaches it.
     */
    private final int maxProgress;

    private Downloader(Context context, Timone timone, boolean enAllowed) {
        this.context = context;
        this.timone = timone;
        this.enAllowed = enAllowed;
        this.folder = timone.getPathFolderVersion(context);
        this.maxProgress = timone.getNpagine();
        // Time of creation, not of start(), which waits for the first listener.
        this.starting_time = System.currentTimeMillis();
    }

    /**
     * Returns the download of this issue that is still going on, or a new one, which skips the
     * files already there and reports them again.
     */
    public static synchronized Downloader getInstance(Context context, Timone timone, boolean enAllowed) {
        // A finished, interrupted or other-issue download is dropped. A live one for the same
        // folder is returned as is, keeping the enAllowed it was built with even if this call
        // passes another value.
        if (instance != null && (instance.getState() == State.TERMINATED || instance.isInterrupted()
                || !instance.folder.equals(timone.getPathFolderVersion(context)))) {
            destroyDownloader();
        }
        if (instance == null) {
            instance = new Downloader(context, timone, enAllowed);
        }
        return instance;
    }

    public static synchronized void destroyDownloader() {
        if (instance != null) {
            // The listener is cleared first, so the old thread stops reporting from its next
            // callback; interrupt only takes effect at run's isInterrupted checks.
            instance.onDownload = null;
            instance.interrupt();
            instance = null;
        }
    }

    public synchronized void setOnDownloadListener(OnDownload onDownload) {
        this.onDownload = onDownload;
        // A Thread may be started once; the NEW check under the lock makes later or concurrent
        // calls only swap the receiver. A null listener never starts it.
        if (onDownload != null && getState() == State.NEW) {
            start();
        }
    }

    public boolean isCoverCompleted() {
        return coverCompleted;
    }

    /**
     * The cover image file.
     */
    public String getFolderCover() {
        return timone.getPathCover(context);
    }

    public long getStarting_time() {
        return starting_time;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void run() {
        started = true;
        int n = timone.getNpagine();
        // Local copy so the null check and the call see the same listener.
        OnDownload l = onDownload;
        if (l != null) l.started(n, 0);

        // A failed database download is not fatal: only its callback is skipped, and the rest
        // still runs.
        if (download(timone.getSqLite(), timone.getPathSQLite(folder))) {
            l = onDownload;
            if (l != null) l.sqlCompleted(n, 0);
        }

        // Before the pages, so the timone handed to the reader already has them.
        if (enAllowed && !isInterrupted()) {
            loadEnrichments();
        }

        Cover cover = timone.getCover();
        if (cover != null && !isInterrupted()) {
            // density is the scale factor: 2.0 × 160 = 320 ≥ DENSITY_XHIGH picks the 2x images,
            // while 1.5 gives 240 and the normal ones.
            boolean x2 = context.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH;
            boolean high = download(x2 ? cover.getCoverHigh2x() : cover.getCoverHigh(), timone.getPathCover(context));
            // Its result is ignored; only the high cover decides coverCompleted.
            download(x2 ? cover.getCoverLow2x() : cover.getCoverLow(), timone.getPathCoverLow(context));
            if (high) {
                coverCompleted = true;
                l = onDownload;
                if (l != null) l.coverCompleted(n, 0);
            }
        }

        PDFUtility pdfUtility = new PDFUtility();
        for (Page page : timone.getPages()) {
            // Returns without completed; progress keeps the pages finished so far.
            if (isInterrupted()) {
                return;
            }
            // Any failed step skips the rest of this page without counting it. A page with a
            // missing file therefore leaves progress below maxProgress, and completed is not
            // called in this run.
            if (!download(page.getThumbnail(), page.getPathThumbnail(folder))) {
                continue;
            }
            l = onDownload;
            if (l != null) l.thumbCompleted(progress, n, page);

            String pdf = page.getPathPDF(folder);
            if (!download(page.getPdf(), pdf)) {
                continue;
            }
            l = onDownload;
            if (l != null) l.pdfCompleted(progress, n, page);

            String low = page.getPathLow(folder);
            // An existing low image is kept, so on a restart the page counts once its thumbnail
            // and PDF are on disk.
            if (!new File(low).exists()) {
                new File(low).getParentFile().mkdirs();
                try {
                    // False means no image was made; the page is skipped like a failed download.
                    if (!pdfUtility.saveImage(low + ".tmp", page, pdf, low)) {
                        continue;
                    }
                } catch (IOException e) {
                    DSLog.e(TAG, "render page " + page.getPage() + ": " + e.getMessage());
                    continue;
                }
            }
            progress++;
            l = onDownload;
            if (l != null) l.pageCompleted(progress, n, page);
        }

        // Reached only if no page was skipped; with zero pages it also fires, since 0 == 0.
        if (progress == maxProgress) {
            l = onDownload;
            if (l != null) l.completed(timone);
        }
    }

    private void loadEnrichments() {
        try {
            // Blocking call on the download thread. A null body or any exception leaves the
            // timone's enrichments as they were.
            EnrichmentsResponse response = ApiEndPointHandler.getApiService(context).getEnrichments(
                    timone.getNewspaper().getCode(),
                    timone.getEdition().getCode(),
                    timone.getIssue().getCode(),
                    timone.getVersion(),
                    ApiEndPointHandler.getDefaultParams(context)).execute().body();
            if (response != null && response.getEnrichments() != null) {
                timone.setEnrichments(response.getEnrichments());
            }
        } catch (Exception e) {
            DSLog.e(TAG, "enrichments: " + e.getMessage());
        }
    }

    /**
     * Downloads remote (a path under the deploy URL) into path, through a temporary file so that
     * only complete files are found there. True when the file is there.
     */
    private boolean download(String remote, String path) {
        File file = new File(path);
        // An existing file counts as done with no network call, because only a fully copied
        // temporary file is ever renamed to this path.
        if (file.exists()) {
            return true;
        }
        if (remote == null) {
            return false;
        }
        // The mkdirs result is ignored; a missing folder shows up as an IOException from
        // FileOutputStream.
        file.getParentFile().mkdirs();
        // E.g. .../3.pdf is first written as .../3.pdf.tmp. An interrupted copy leaves only the
        // .tmp file, which the next attempt overwrites.
        File temp = new File(path + ".tmp");
        Request request = new Request.Builder().url(Params.getDeployUrl() + remote).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                DSLog.e(TAG, "download " + request.url() + ": " + response.code());
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // A failed rename returns false, so that step counts as failed.
            return temp.renameTo(file);
        } catch (IOException e) {
            DSLog.e(TAG, "download " + request.url() + ": " + e.getMessage());
            return false;
        }
    }
}
