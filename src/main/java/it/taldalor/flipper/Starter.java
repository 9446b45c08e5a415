/*
 * Prepares an issue before it is shown. A background thread fetches the issue's timone JSON from
 * the API, or falls back to a cached timone.json, and then starts a Downloader. Listener callbacks
 * from the Downloader update a progress bar and the cover image. When three pages have completed,
 * or every page of a shorter issue, the activity records the downloaded issue in ConfigurationDB
 * and deletes an older version's folder if the stored version differs. It then finishes with the
 * Timone as its result. The loader thread is kept in a static field shared by every instance, and
 * closeInterrupted destroys the downloader and interrupts that thread.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;

import it.db.ConfigurationDB;
import it.valvatec.rest.CallAPI;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.timone.Page;
import it.valvatec.rest.model.timone.Timone;
import it.valvatec.rest.model.timone.TimoneResponse;
import it.valvatec.rest.model.timone.checkauth.TimoneCheckAuth;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.OnDownload;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.SQLiteTimoneHelper;

import java.io.File;

/**
 * The run method is the body of the loader thread started from onCreate; it does the network and
 * file work away from the UI thread.
 */
public class Starter extends AppCompatActivity implements Runnable {

    public static final String TAG = "Starter";

    /**
     * The request code passed to startActivityForResult, so the caller can recognise this
     * activity's result.
     */
    public static int REQUEST_CODE = 5002;

    public static final String ARG_TIMONE = "timone";
    public static final String ARTICLEID = "articleID";
    public static final String NEWSPAPER = "newspaper";
    public static final String EDITION = "edition";
    public static final String ISSUE = "issue";
    public static final String ISSUE_DATE = "issue_date";
    public static final String PAGINA = "pagina";
    public static final String PREVIEW = "preview";
    public static final String ADS = "ads_consent";
    public static final String ID_INT = "id_interstitial";
    public static final String ID_SFOGLIO = "id_sfoglio";
    public static final String N_SWIPE = "n_swipe";
    public static final String ENRICHMENT = "enrichment";
    public static final String UUID = "uuid";
    /**
     * Completed-page count that ends the loading screen; together with the cover step it matches
     * the progress maximum of 4 used throughout.
     */
    private static final int PAGINE_PRELOAD = 3;

    private String newspaper;
    private String edition;
    private String issue;
    private int pagina;
    private String issue_date;
    private Timone timone;
    private int articleID;
    private boolean isPreview;
    /**
     * Counts pageCompleted callbacks; it is saved across recreation and drives both the progress
     * bar and the finish check.
     */
    private int nPageCompleted = 0;
    private String enrichmentURL = "";
    private boolean en_allowed;
    private String uuid;

    private Downloader downloader;
    private boolean canShowAds;

    private ProgressBar progressBar;
    private ImageView imageView;

    /**
     * Static, so a recreated activity sees the thread started by the instance before it and does
     * not start a second one while it is still set.
     */
    private static Thread loader_thread;

    /**
     * Copies each extra from the given bundle one by one; a key missing from the bundle arrives as
     * the Bundle default (0, false or null), so PAGINA becomes 0 rather than the 1 that onCreate
     * falls back to.
     */
    public static void startActivity(Activity activity, Bundle data) {
        Intent intent = new Intent(activity, Starter.class);
        intent.putExtra(ARTICLEID, data.getInt(ARTICLEID));
        intent.putExtra(NEWSPAPER, data.getString(NEWSPAPER));
        intent.putExtra(EDITION, data.getString(EDITION));
        intent.putExtra(ISSUE, data.getString(ISSUE));
        intent.putExtra(ISSUE_DATE, data.getString(ISSUE_DATE));
        intent.putExtra(PAGINA, data.getInt(PAGINA));
        intent.putExtra(PREVIEW, data.getBoolean(PREVIEW));
        intent.putExtra(ADS, data.getBoolean(ADS));
        intent.putExtra(ID_INT, data.getString(ID_INT));
        intent.putExtra(ID_SFOGLIO, data.getString(ID_SFOGLIO));
        intent.putExtra(N_SWIPE, data.getInt(N_SWIPE));
        intent.putExtra(ENRICHMENT, data.getBoolean(ENRICHMENT));
        intent.putExtra(UUID, data.getString(UUID));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);

        // Google AdMob sdk Initialization
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Defaults apply only to extras absent from the intent: preview, ads and enrichment
        // default to true, the article ID to -1.
        newspaper = this.getIntent().getStringExtra(NEWSPAPER);
        edition = this.getIntent().getStringExtra(EDITION);
        issue = this.getIntent().getStringExtra(ISSUE);
        issue_date = this.getIntent().getStringExtra(ISSUE_DATE);
        pagina = this.getIntent().getIntExtra(PAGINA, 1);
        isPreview = this.getIntent().getBooleanExtra(PREVIEW, true);
        canShowAds = this.getIntent().getBooleanExtra(ADS, true);
        articleID = this.getIntent().getIntExtra(ARTICLEID, -1);
        en_allowed = this.getIntent().getBooleanExtra(ENRICHMENT, true);
        uuid = this.getIntent().getStringExtra(UUID);

        progressBar = findViewById(R.id.loader_progressbar);
        imageView = findViewById(R.id.loader_imageview);

        // After recreation the parsed Timone and the page count come back from the saved state, so
        // the timone is not fetched again; the entry animation runs only on a fresh start.
        if(savedInstanceState != null){
            timone = (Timone)savedInstanceState.getSerializable(ARG_TIMONE);
            nPageCompleted = savedInstanceState.getInt("npagecompleted", 0);
        } else {
            overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
        }

        // A new loader starts only when none is recorded and no Timone was restored.
        if (loader_thread == null && timone == null) {
            Log.d(TAG, "Start Thread Loader");
            loader_thread = new Thread(this);
            loader_thread.start();
        }

        // With a restored Timone the loader is skipped and downloading resumes at once on the UI
        // thread.
        if (timone != null) {
            startDownloader();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting and clearing the static field lets the next instance start its own loader.
        if (loader_thread != null) {
            loader_thread.interrupt();
            loader_thread = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeInterrupted();
    }

    /**
     * Called from background threads, so the change is posted to the progress bar's UI thread.
     */
    private void updateProgress(final int progress, final int max) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressBar.setMax(max);
            }
        });
    }

    @Override
    public void run() {
        try {
            // Cache folder layout is files/issues/newspaper/issue/edition, with the issue before
            // the edition; mkdirs creates any missing parents.
            String folder = getApplicationContext().getFilesDir().toString() +
                    "/issues/" +
                    newspaper + "/" +
                    issue + "/" +
                    edition;

            File issueFolder = new File(folder);
            if (!issueFolder.exists()) {
                issueFolder.mkdirs();
            }
            String fileName = folder + "/timone.json";
            File timoneFile = new File(fileName);

            // Holds the timone text, filled first from the API and, if that gives nothing, from
            // the cached file.
            final String[] timone_text = {null};
            TimoneCheckAuth checkAuth = null;
            try {
                timone_text[0] = CallAPI.timone(this,
                        newspaper,
                        edition,
                        issue,
                        issue_date).toString();
                Gson g = new Gson();
                // The same text is parsed twice: first as TimoneCheckAuth only to read its status,
                // later as TimoneResponse for the content.
                checkAuth = g.fromJson(timone_text[0], TimoneCheckAuth.class);
                // The text is cached only for a full (non-preview) issue and only when the status
                // is not KO, so a refused response never overwrites a good cache.
                if(timone_text[0] != null && !isPreview) {
                    if(checkAuth.getStatus() == null || !checkAuth.getStatus().equals("KO")){
                        FileUtility.writeStringAsFile(timone_text[0], fileName);
                    }
                }
            }catch(Exception e){
                DSLog.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            // A null checkAuth means the network call or parse threw, so the cached timone.json is
            // used instead. If that file is missing too, the null text leads to an exception in
            // the outer catch, which says that the issue is not available; no downloader starts.
            if(checkAuth != null) {
                if (checkAuth.getStatus() != null && checkAuth.getStatus().equals("KO")) {
                    // These two KO messages have their own alert; any other KO says that the
                    // issue is not available. None starts a download.
                    if (checkAuth.getResult().getMsg().equals("MAX_DEVICES_EXCEEDED")) {
                        alertErrore("E' stato raggiunto il numero massimo di dispositivi, pertanto non è possibile aprire il giornale da questo dispositivo");
                    } else if (checkAuth.getResult().getMsg().equals("AUTH_FOR_ISSUE_KO_NO_AUTH")) {
                        alertErrore("Non hai accesso alla lettura del giornale");
                    } else {
                        alertErrore(getString(R.string.issue_not_available));
                    }
                } else {
                    if (timone_text[0] == null) {
                        try {
                            timone_text[0] = FileUtility.readFromFile(timoneFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Gson gson = new Gson();
                    // Parses into TimoneResponse; the Timone inside it becomes the shared field
                    // that startDownloader and the listeners read.
                    TimoneResponse timoneResponse = gson.fromJson(timone_text[0], TimoneResponse.class);
                    timone = timoneResponse.getTimone();
                    startDownloader();
                }
            } else {
                try {
                    timone_text[0] = FileUtility.readFromFile(timoneFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                TimoneResponse timoneResponse = gson.fromJson(timone_text[0], TimoneResponse.class);
                timone = timoneResponse.getTimone();
                startDownloader();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Not when the screen was closed or recreated meanwhile (the interrupt ends the call).
            if (!isFinishing() && !isDestroyed())
                alertErrore(getString(R.string.issue_not_available));
        }
    }

    /**
     * Logs the download start, attaches the listener, then checks the current state once directly,
     * because the cover or pages may already be done before any callback arrives.
     */
    private void startDownloader(){
        DSAnalyticsFirebase.beginDownloadIssue(
                getBaseContext(),
                timone.getNewspaper().getCode(),
                timone.getEdition().getCode(),
                timone.getIssue().getCode()
        );
        // The enrichment flag from the intent is passed to the Downloader.
        downloader = Downloader.getInstance(getApplicationContext(), timone, en_allowed);
        downloader.setOnDownloadListener(new OnDownload() {
            @Override
            public void started(int totalpage, int total) {
            }

            @Override
            public void sqlCompleted(int totalpage, int total) {
                // Loads the page geometries from the SQLite file in the issue's version folder
                // into the Timone that is later returned to the caller.
                String sqliteFile = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));
                timone.setGeometries(SQLiteTimoneHelper.loadGeometry(sqliteFile));
            }

            @Override
            public void coverCompleted(int totalpage, int total) {
                // Cover completion shows the cover and sets progress to step 1 of 4.
                setCoverImg();
                updateProgress(1, 4);
            }

            @Override
            public void thumbCompleted(int total, int totaltoload, Page page) {

            }

            @Override
            public void pdfCompleted(int total, int totaltoload, Page page) {

            }

            @Override
            public void pageCompleted(int total, int totaltoload, Page page) {
                // Each finished page moves the bar on; with three pages the bar reaches 3 of 4
                // just as the activity finishes.
                nPageCompleted++;
                updateProgress(nPageCompleted, 4);
                checkDownloadCompleted();
            }

            @Override
            public void completed(final Timone timone) {
            }
        });

        // Covers the case where the cover and pages were already present, for example after
        // recreation, when no further callbacks would fire.
        setCoverImg();
        checkDownloadCompleted();
        updateProgress(nPageCompleted, 4);
    }

    /**
     * Decodes the cover only once the downloader reports it complete; the decode and display run
     * on the image view's UI thread.
     */
    private void setCoverImg() {
        if(downloader.isCoverCompleted()) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(downloader.getFolderCover()));
                }
            });
        }
    }

    /**
     * Ensures the finish sequence runs at most once, even if several callbacks reach the
     * threshold.
     */
    private boolean last_check = false;
    /**
     * The equality tests fire on the exact page that reaches three, or on the last page of an
     * issue with fewer pages; for example, a 2-page issue finishes on its second page. The method
     * is synchronized so concurrent callers cannot both pass the last_check test.
     */
    private synchronized void checkDownloadCompleted() {
        if (nPageCompleted == PAGINE_PRELOAD ||
                nPageCompleted == timone.getNpagine()) {
            if (!last_check) {
                last_check = true;
                // Attendo che sia passato minimo un secondo dall'avvio del processo di download
                long recurrenceInterval = 1000;
                // Example: if the download started 300 ms ago, waitTime is 700 and the calling
                // thread sleeps 700 ms; if more than a second has passed, waitTime is not positive
                // and there is no wait.
                long waitTime = (downloader.getStarting_time() - System.currentTimeMillis()) + recurrenceInterval;
                if (waitTime > 0) {
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ConfigurationDB configurationDB = new ConfigurationDB(getApplicationContext());
                Issue issueDwn = configurationDB.getDownloadedIssue(timone.getNewspaper().getCode(), timone.getIssue().getCode(), timone.getEdition().getCode());
                // A stored record with another version means its folder under the timone path is
                // deleted; if the versions match, nothing changes.
                if (issueDwn != null && !issueDwn.getVersion().equals(timone.getVersion())) {
                    String folder = timone.getPathFolderTimone(getApplicationContext());
                    String old = folder + issueDwn.getVersion() + "/";
                    FileUtility.deleteFileOrFolder(new File(old));
                } else if (issueDwn == null && !isPreview) {
                    Issue issue = new Issue();
                    issue.setNewspaper(timone.getNewspaper().getCode());
                    issue.setNewspaperDescription(timone.getNewspaper().getDescription());
                    issue.setEdition(timone.getEdition().getCode());
                    issue.setEditionDescription(timone.getEdition().getDescription());
                    issue.setIssue(timone.getIssue().getCode());
                    issue.setIssueDescription(timone.getIssue().getDescription());
                    issue.setVersion(timone.getVersion());
                    issue.setCoverLow(timone.getPathCoverLow(this));
                    issue.setCoverHigh(timone.getPathCover(this));
                    issue.setReferenceDttm(issue_date);

                    configurationDB.insertDownloadedIssue(issue);
                }

                // The caller receives the parsed Timone with its geometries, plus the article ID,
                // enrichment flag and uuid passed in.
                Intent resultIntent = new Intent();
                resultIntent.putExtra(ARG_TIMONE, timone);
                resultIntent.putExtra(ARTICLEID, articleID);
                resultIntent.putExtra(ENRICHMENT, en_allowed);
                resultIntent.putExtra(UUID, uuid);
                setResult(Activity.RESULT_OK, resultIntent);
                // The analytics end event is sent after finish() is called; the Timone fields are
                // still readable because finish does not clear them.
                finish();
                DSAnalyticsFirebase.endDownloadIssue(
                        getBaseContext(),
                        timone.getNewspaper().getCode(),
                        timone.getEdition().getCode(),
                        timone.getIssue().getCode()
                );
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the Timone and page count so that onCreate can resume downloading instead of
        // fetching again.
        outState.putSerializable(ARG_TIMONE, timone);
        outState.putSerializable("npagecompleted", nPageCompleted);
    }

    /**
     * Stops any download and loader, then closes the given activity so the screen beneath it is
     * shown.
     */
    public static void apriEdicola(Activity activity){
        closeInterrupted();
        activity.finish();

    }

    /**
     * Stops the loading work, then opens the named EdicolaContainer activity with CLEAR_TOP, which
     * removes the activities above it from the back stack.
     */
    public static void apriEdicolaDaArticolo(Activity activity) {
        closeInterrupted();
        Intent launchIntent = new Intent();
        launchIntent.setClassName(activity.getPackageName(), "it.taldalor.edicola.main.EdicolaContainer");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(launchIntent);
    }

    /**
     * Shared teardown used by the back button, the error dialog and both static navigation
     * helpers.
     */
    public static void closeInterrupted() {
        Downloader.destroyDownloader();
        if (loader_thread != null) {
            loader_thread.interrupt();
            loader_thread = null;
        }
    }

    /**
     * May be called from the loader thread, so the dialog is built on the UI thread; it cannot be
     * cancelled, and OK is the only way out, which closes the activity through apriEdicola.
     */
    private void alertErrore(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Starter.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Starter.apriEdicola(Starter.this);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
}
