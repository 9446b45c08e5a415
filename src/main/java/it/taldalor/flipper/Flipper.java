/*
 * Shows one newspaper issue as a swipeable pager of page surfaces, with a bottom menu, a page
 * label, a watermark text and interstitial ads. On first creation there is no Timone yet, so the
 * activity launches Starter with its own extras and waits; the Timone that comes back in
 * onActivityResult, or that is restored from saved state, drives initFlipper, which starts the
 * Downloader and progress view, picks the start position and installs the FlipperAdapter. Page
 * changes go through onPageSelected into setTextCurrentPage and setWatermark, and
 * setTextCurrentPage also counts calls to trigger later ads. Menu screens return a page in
 * onActivityResult, which ends in gotoRealPage. Pager items are two-page spreads in landscape,
 * while real pages are 1-based numbers, and the static helpers convert between them.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import it.db.ConfigurationDB;
import it.db.models.Bookmark;
import it.db.models.Favorite;
import it.valvatec.cache.AppSettings;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.flipper.Article.Article;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.index.Index;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.flipper.search.Search;
import it.taldalor.flipper.section.Sections;
import it.taldalor.flipper.thumbnail.ThumbnailAdapter;
import it.taldalor.flipper.thumbnail.Thumbnails;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.util.LinkedList;

public class Flipper extends AppCompatActivity implements ViewPager.OnPageChangeListener, WatermarkCallback {
    public static final String FROM_FLIPPER_TO_ARCHIVE = "goToArchive";
    /**
     * Request code under which a caller of startActivity gets this activity's result; it is public
     * and not final.
     */
    public static int REQUEST_CODE = 5001;
    private static final String TAG = "Flipper";
    private static final String ARG_LOADING = "ARG_LOADING";
    /**
     * Search results and their query are static, so they outlive this instance and can be handed
     * back to Search after an Article opened from a search returns.
     */
    private static String searchedString;
    private static LinkedList<Favorite> search_result;
    private FlipperAdapter adapterFlipper;
    private ConfigurationDB configurationDB;
    private Timone timone;
    private Downloader downloader;
    /**
     * Pager item chosen by initFlipper as the start; setTextCurrentPage also passes it to
     * setWatermark, so later watermark updates from there use this start item rather than the page
     * now shown.
     */
    private int current_position = 0;
    private FlipperPager viewPagerFlipper;
    private int viewPagerHeight;
    private int viewPagerWidth;
    /**
     * Page bitmap size in pixels, taken from the current surface or rounded from the Timone page
     * size; withHeight and withWidth turn it into dp to place the watermark.
     */
    private int bitmapPagerHeight;
    private int bitmapPagerWidth;
    private LinearLayout btn_bookmark;
    private ImageView btn_home;
    private LinearLayout btn_thumbnails;
    private LinearLayout btn_search;
    private ImageView btn_section;
    private LinearLayout btn_index;
    private ImageView btn_archivio;
    private ProgressDownload progressDownload;
    private RelativeLayout menuFlipper;
    private RecyclerView thumbnailContainer;
    private ThumbnailAdapter mThumbnailAdapter;
    private boolean en_allowed;

    private Bookmark bookmark;
    private String uuid;

    private int orientation;

    private InterstitialAd mInterstitialAd;
    /**
     * Counts calls to setTextCurrentPage; every n_swipe-th call triggers a new interstitial load.
     */
    private int swipe = 0;

    private TextView pageNumber;
    private ImageView imgLogo;
    private MediaPlayer mediaPlayer;
    /**
     * True when the page-flip sound switch is on; mediaPlayer exists only then, so every use of
     * mediaPlayer is guarded by this flag.
     */
    private boolean fruscio;

    private FlipperSurface current_surface = null;
    /**
     * Marks that Starter has already been launched and its result is awaited; it is saved across
     * recreation so a rotation does not launch Starter a second time.
     */
    private boolean loading = false;

    /**
     * The articleId argument travels as "articleID" and reaches Starter through these extras.
     * When Starter returns an id other than -1, that article opens once the flipper is built.
     */
    public static void startActivity(Activity activity,
                                     String newspaperCode,
                                     String editionCode,
                                     String issueCode,
                                     String date,
                                     int page, boolean preview, int articleId, boolean en_allowed, String uuid, boolean ads_consent, String interstitialUnit, String sfoglioUnit, int nSwipe) {

        Intent intent = new Intent(activity, Flipper.class);
        intent.putExtra("articleID", articleId);
        intent.putExtra("newspaper", newspaperCode);
        intent.putExtra("edition", editionCode);
        intent.putExtra("issue", issueCode);
        intent.putExtra("issue_date", date);
        intent.putExtra("pagina", page);
        intent.putExtra("preview", preview);
        intent.putExtra("ads_consent", ads_consent);
        intent.putExtra("id_interstitial", interstitialUnit);
        intent.putExtra("id_sfoglio", sfoglioUnit);
        intent.putExtra("n_swipe", nSwipe);
        intent.putExtra("enrichment", en_allowed);
        intent.putExtra("uuid", uuid);
        // The caller receives the outcome in its own onActivityResult under REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flipper);

        // consenti il frusciamento della pagina solo se specificato
        fruscio = AppSettings.getSwitchStatus(getApplicationContext());
        if (fruscio) {
            mediaPlayer = MediaPlayer.create(this, R.raw.pageflip);
        }

        viewPagerFlipper = findViewById(R.id.pager_flipper);
        pageNumber = findViewById(R.id.page_number);

        btn_thumbnails = findViewById(R.id.bottom_menu_pagine);
        btn_bookmark = findViewById(R.id.bottom_menu_bookmark);
        btn_home = findViewById(R.id.btn_home);
        btn_search = findViewById(R.id.bottom_menu_cerca);
        btn_section = findViewById(R.id.btn_section);
        btn_index = findViewById(R.id.bottom_menu_indice);
        btn_archivio = findViewById(R.id.btn_archivio);
        menuFlipper = findViewById(R.id.menu_flipper_1);
        imgLogo = findViewById(R.id.logo);

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onBackPressed());
        backButton.setColorFilter(Color.parseColor("#666666"));
        imgLogo.setOnClickListener( v -> Starter.apriEdicola(this));

        if (Utility.isNormalScreen(this))
            imgLogo.setVisibility(View.GONE);

        orientation = getResources().getConfiguration().orientation;

        configurationDB = new ConfigurationDB(getApplicationContext());

        // After recreation the Timone and the loading flag come from the saved bundle; both are
        // null or false on a fresh start.
        if (savedInstanceState != null) {
            timone = (Timone) savedInstanceState.getSerializable("timone");
            loading = savedInstanceState.getBoolean(ARG_LOADING);
        }

        // Without a Timone the pager cannot be built, so Starter is launched once with this
        // activity's extras and initFlipper runs later from onActivityResult; with a restored
        // Timone the pager is rebuilt at once.
        if (timone == null) {
            if (!loading) {
                loading = true;
                Starter.startActivity(this, getIntent().getExtras());
            }
        } else
            initFlipper(savedInstanceState);

        thumbnailContainer = findViewById(R.id.thumbnail_container);

        // The first ad load runs even while the issue is still being prepared by Starter.
        loadAd(true);

        initMenu();
    }

    /**
     * For the first ad, the unit is the id_interstitial extra if present, otherwise the
     * "sfogliatore" default. For later ads, the unit is id_sfoglio if present, otherwise the default.
     */
    private void loadAd(boolean initial) {
        // The request is built fresh on every call, because each call is a separate asynchronous
        // load.
        AdRequest adRequest = new AdRequest.Builder().build();
        String unit = Utility.getAdUnitId(this, "sfogliatore");
        String interstitialUnit = getIntent().getExtras().getString("id_interstitial");

        if (interstitialUnit != null) {
            unit = interstitialUnit;
        }
        if (!initial) {
            unit = getIntent().getExtras().getString("id_sfoglio");
            if (unit == null)
                unit = Utility.getAdUnitId(this, "sfogliatore");
        }

        // The load is asynchronous; the callback stores the ad and initAds shows it, so a later
        // swipe-triggered load replaces whatever reference is held.
        InterstitialAd.load(this, unit, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                initAds();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Runs from onAdLoaded, so every ad that loads is shown right away when consent was given; the
     * callbacks clear the reference once the ad is dismissed or fails to show, so a used ad is
     * never kept.
     */
    private void initAds(){



        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                mInterstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                mInterstitialAd = null;
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
            }

            @Override
            public void onAdClicked() {
                // Called when ad is clicked.
                Log.d(TAG, "Ad was clicked.");
            }
        });

        // The ads_consent extra defaults to false when missing, so a launch without it never shows
        // the ad, although the ad is still loaded.
        boolean ads_consent = getIntent().getExtras().getBoolean("ads_consent");
        if (mInterstitialAd != null) {
            if (ads_consent)
                mInterstitialAd.show(Flipper.this);
        }
    }

    /**
     * Turns a 1-based page into a pager item. In portrait, page 4 gives item 3. In landscape the
     * index is rounded up to even and halved, so page 1 gives spread 0, pages 2 and 3 both give
     * spread 1, and page 4 gives 3, then 4, then spread 2.
     */
    public static int getPositionFromRealPage(Context context, int page) {
        // solo IN LANDSCAPE - spaccati di pagine
        int position = page - 1;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (position % 2 == 1)
                position = position + 1;

            position = position / 2;
        }

        return position;
    }

    /**
     * Maps a saved pager item to the new orientation, where orientation is the new one. To
     * landscape, page item 3 becomes 4 and then spread 2, and item 2 becomes spread 1. To
     * portrait, spread 2 becomes item 3, the left page of that spread, and spread 0 stays 0
     * because of the max.
     */
    public static int convertPosition(int current_position, int orientation) {
        int new_position = current_position;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (current_position % 2 == 1)
                new_position++;

            new_position = new_position / 2;
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The first page stands alone, so position 0 stays 0.
            new_position = Math.max((current_position * 2) - 1, 0);
        }

        return new_position;
    }

    /**
     * Converts a 1-based page to a pager item with the current orientation and scrolls there with
     * animation. In portrait page 4 gives item 3; in landscape odd pages are lowered to even
     * before halving, so page 4 and page 5 both give spread 2 and page 3 gives spread 1. Analytics
     * gets the converted item, not the page number.
     */
    public void gotoRealPage(int pageNumber) {
        DSLog.e(TAG, "gotoRealPage PAGE: " + pageNumber);
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            pageNumber = pageNumber - 1;
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // gestisce pagine "spezzate"
            if (pageNumber % 2 == 1)
                pageNumber = pageNumber - 1;

            pageNumber = pageNumber / 2;
        }

        viewPagerFlipper.setCurrentItem(pageNumber, true);

        DSAnalyticsFirebase.numberCurrentPage(getBaseContext(), timone.getNewspaper().getCode(), timone.getEdition().getCode(), timone.getIssue().getCode(),String.valueOf(pageNumber));
    }

    //----------->   Metodi per menu driver

    @Override
    protected void onDestroy() {
        // The download is interrupted only when the activity is really finishing, so on a rotation
        // the thread keeps running and the next initFlipper can resume its progress view.
        if (downloader != null && isFinishing())
            downloader.interrupt();

        if (progressDownload != null) {
            progressDownload.destroy();
        }

        if (fruscio)
            mediaPlayer.release();

        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // While thumbnails are open, back triggers the overlay's click listener, which hides the
        // strip, instead of leaving the viewer.
        if (thumbnailContainer.getVisibility() == View.VISIBLE) {
            menuFlipper.performClick();
        } else {
            Starter.apriEdicola(this);

           if (fruscio)
                mediaPlayer.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_LOADING, loading);
        outState.putSerializable("timone", timone);
        outState.putInt("orientation", orientation);
        outState.putInt("current_position", viewPagerFlipper.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Every menu screen reports a page that ends in gotoRealPage; a missing page extra gives
        // -1.
        if (resultCode == RESULT_OK) {
            if (requestCode == Thumbnails.REQUEST_CODE) {

                int pageNumber = data.getIntExtra("selected_page", -1);
                gotoRealPage(pageNumber);
            } else if (requestCode == Search.REQUEST_CODE) {
                // Search returns a 1-based page and, optionally, an article id; the article opens
                // on top after the jump, with its page turned to 0-based and FROM_SEARCH set so
                // that its return reopens the search list.
                int pageNumber = data.getIntExtra("PAGE", -1);
                int id_articolo = data.getIntExtra("ARTICLE_ID", -1);
                gotoRealPage(pageNumber);

                if (id_articolo != -1) {
                    Intent articoli_page = new Intent(getApplicationContext(), Article.class);
                    articoli_page.putExtra("article", SQLiteTimoneHelper.loadArticle(timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext())), id_articolo));
                    articoli_page.putExtra("timone", timone);
                    articoli_page.putExtra("FROM_SEARCH", true);
                    articoli_page.putExtra("pageNumber", pageNumber - 1);
                    startActivityForResult(articoli_page, Article.REQUEST_CODE);
                }
            } else if (requestCode == Sections.REQUEST_CODE) {
                int pageNumber = data.getIntExtra("selected_page", -1);
                gotoRealPage(pageNumber);
            } else if (requestCode == Index.REQUEST_CODE) {
                // Index sends the page back as a string, unlike the other screens, so it is parsed
                // here; a null or non-numeric value would make parseInt throw.
                String pageNumber = data.getStringExtra("selected_page");
                gotoRealPage(Integer.parseInt(pageNumber));
            } else if (requestCode == Article.REQUEST_CODE && data.getBooleanExtra("FROM_SEARCH", false)) {
                Intent i = new Intent(this, Search.class) ;
                i.putExtra("SEARCH_LIST", search_result);
                i.putExtra("SEARCHED_STRING", searchedString);
                i.putExtra("timone", timone);
                startActivityForResult(i, Search.REQUEST_CODE);
            } else if (requestCode == Starter.REQUEST_CODE) {
                // Starter has answered, so the pending flag is cleared and the returned Timone
                // builds the pager; articleID, if not -1, opens that article as well.
                loading = false;

                timone = (Timone) data.getSerializableExtra("timone");

                int articoliID = data.getIntExtra("articleID", -1);

                if (timone != null)
                    initFlipper(null, articoliID);
            }

        } else if (requestCode == Starter.REQUEST_CODE) {
            onBackPressed();
        }
    }

    private void initFlipper(Bundle savedInstanceState)
    {
        initFlipper(savedInstanceState, -1);
    }

    /**
     * Priority for the start item: the saved item (converted if the orientation changed), then the
     * pagina extra when above 1, then the stored bookmark. After the adapter and listener are
     * installed, the label and watermark are set, and an article id other than -1 opens that
     * article, which also finishes this activity.
     */
    private void initFlipper(Bundle savedInstanceState, int articoliID) {
        // Enrichment defaults to true when the extra is missing.
        en_allowed = getIntent().getBooleanExtra("enrichment", true);
        uuid = getIntent().getStringExtra("uuid");

        downloader = Downloader.getInstance(getApplicationContext(), timone, en_allowed);
        progressDownload = ProgressDownload.start(this, downloader);
        bookmark = configurationDB.loadBookmark(timone.getNewspaper().getCode(), timone.getIssue().getCode(), timone.getEdition().getCode());

        int pageNumber = getIntent().getIntExtra("pagina", 1);

        if (savedInstanceState != null) {
            int old_orientation = savedInstanceState.getInt("orientation");

            current_position = savedInstanceState.getInt("current_position", 0);

            // Si è cambiato l'orientamento
            if (old_orientation != orientation) {
                DSLog.e(TAG, "ORIENTATION CHANGE - POSITION: " + current_position);

                current_position = convertPosition(current_position, orientation);

                DSLog.e(TAG, "ORIENTATION CHANGE - NEW POSITION: " + current_position);
            }

            // The download is resumed only when the thread has stopped before reaching full
            // progress; start is called only for a thread that has terminated and reports that it
            // was never started.
            if (!downloader.isAlive() && downloader.getProgress() != downloader.getMaxProgress()) {

                if (downloader.getState() == Thread.State.TERMINATED && !downloader.isStarted()) {
                    downloader.start();
                }

                DSLog.d(TAG, "DONWLOADER THREAD RESTARTED FOR ORIENTATION CHANGE" + downloader);

                progressDownload.resume(downloader);
            }
        } else if (getIntent() != null && pageNumber > 1) {
            current_position = getPositionFromRealPage(this, pageNumber);
        } else if (bookmark != null) {
            current_position = FlipperBookmark.loadBookmarkPosition(bookmark, orientation);
        }

        adapterFlipper = new FlipperAdapter(timone, orientation);
        adapterFlipper.setBookmark(this.bookmark);
        viewPagerFlipper.setAdapter(adapterFlipper);
        viewPagerFlipper.addOnPageChangeListener(this);
        // The starting position is given to the pager before setCurrentItem, so the first item
        // shown is the chosen one.
        viewPagerFlipper.setStartingPosition(current_position);
        viewPagerFlipper.setCurrentItem(current_position);

        DSLog.d(TAG, "OnCreate - Pagine: " + timone.getPages().size());

        setTextCurrentPage();

        if (articoliID != -1) {
            openArticle(articoliID);
        }

        // The bookmarked page is the start only without a saved position or a start page.
        if(bookmark != null && savedInstanceState == null && pageNumber <= 1){
            gotoRealPage(Integer.parseInt(bookmark.getPage()));
        }
    }

    private void initMenu() {

        // Toggles the horizontal thumbnail strip. The adapter is built once, on the first open
        // that has a Timone; later opens only refresh the selection and scroll to the current
        // page.
        btn_thumbnails.setOnClickListener(view -> {

            if(viewPagerFlipper != null && thumbnailContainer.getVisibility() == View.GONE){

                if(mThumbnailAdapter == null && timone != null){

                    mThumbnailAdapter = new ThumbnailAdapter(timone);

                    // The bookmark stores a 1-based page string, while the thumbnail adapter works
                    // with 0-based pages and -1 for none.
                    if(bookmark!=null)
                        mThumbnailAdapter.setBookmark_page(Integer.parseInt(bookmark.getPage())-1);
                    else
                        mThumbnailAdapter.setBookmark_page(-1);

                    thumbnailContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    thumbnailContainer.setAdapter(mThumbnailAdapter);
                    mThumbnailAdapter.setOnItemClickListener((parent, view1, position, id) -> {
                        // The thumbnail position is 0-based, so one is added to get the real page.
                        gotoRealPage(position + 1);
                        mThumbnailAdapter.setSelected_page(position);
                        mThumbnailAdapter.notifyDataSetChanged();

                    });
                }

                mThumbnailAdapter.setSelected_page(adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
                mThumbnailAdapter.notifyDataSetChanged();
                thumbnailContainer.postInvalidate();

                // The menu overlay acts as a tap-to-dismiss area: its listener hides the strip and
                // removes itself, and onBackPressed reuses it through performClick.
                menuFlipper.setOnClickListener( v -> {
                    thumbnailContainer.setVisibility(View.GONE);
                    menuFlipper.setOnClickListener(null);
                    menuFlipper.setVisibility(View.GONE);
                });
                menuFlipper.setVisibility(View.VISIBLE);

                thumbnailContainer.setVisibility(View.VISIBLE);
                thumbnailContainer.scrollToPosition(adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));

            }else{
                thumbnailContainer.setVisibility(View.GONE);
                menuFlipper.setOnClickListener(null);
                menuFlipper.setVisibility(View.GONE);
            }
        });

        btn_home.setOnClickListener(view -> {

            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

            Starter.apriEdicola(this);

            if (fruscio)
                mediaPlayer.release();
        });

        btn_bookmark.setOnClickListener(view -> {

            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

            // toggleBookmark returns the new bookmark, or null once it is removed; the adapter,
            // the pager and any thumbnail strip are updated to match.
            bookmark = FlipperBookmark.toggleBookmark(configurationDB, timone, bookmark, adapterFlipper);

            adapterFlipper.setBookmark(bookmark);
            FlipperBookmark.notifyBookmarkChange(viewPagerFlipper, this.bookmark);



            if (mThumbnailAdapter != null) {
                if(bookmark != null)
                    mThumbnailAdapter.setBookmark_page(adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
                else
                    mThumbnailAdapter.setBookmark_page(-1);

                mThumbnailAdapter.notifyDataSetChanged();
            }

        });

        btn_search.setOnClickListener(view -> {

            thumbnailContainer.setVisibility(View.GONE);
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

            Intent i = new Intent(this, Search.class);
            i.putExtra("timone", timone);
            startActivityForResult(i, Search.REQUEST_CODE);
        });

        btn_section.setOnClickListener(view -> {

            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

            Intent i = new Intent(this, Sections.class);
            i.putExtra("timone", timone);
            startActivityForResult(i, Sections.REQUEST_CODE);
        });

        btn_index.setOnClickListener(view -> {

            thumbnailContainer.setVisibility(View.GONE);
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

            Intent i = new Intent(this, Index.class);
            i.putExtra("timone", timone);
            // Index receives the 1-based page shown first.
            i.putExtra("current_position", adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()) + 1);

            startActivityForResult(i, Index.REQUEST_CODE);

        });

        btn_archivio.setOnClickListener(view -> {
            // An empty connection type from Utility is taken as offline, and the archive opens
            // only when online.
            if (!Utility.getConnectionType(this).equals("")) {

                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

                Intent i = new Intent();
                // The newsstand container is addressed by class name with CLEAR_TOP, and the extra
                // tells it to open the archive; the download is stopped first because this viewer
                // is about to finish.
                i.setClassName(getPackageName(), "it.taldalor.edicola.main.EdicolaContainer");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(FROM_FLIPPER_TO_ARCHIVE, true);

                Downloader.destroyDownloader();

                finish();
                startActivity(i);


            } else {
                Toast.makeText(this, "Disponibile solo online!", Toast.LENGTH_SHORT).show();
            }

        });

    }

    //----------->   Metodi per ViewPager

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each selection refreshes the page label and the watermark, and resets the surface the
     * adapter reports as current.
     */
    @Override
    public void onPageSelected(int position) {
        setTextCurrentPage();

        setWatermark(position, this);

        if(adapterFlipper.getCurrent_surface() != null){
            adapterFlipper.getCurrent_surface().resetSurface();
        }
    }

    //----------->   Metodi per watermark

    // dimensiona w> h
    // watermark con sfondo
    private void withHeight(){
        RelativeLayout.LayoutParams lparams_text_watermark_h = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lparams_text_watermark_h.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The value is in dp: the gap above a vertically centred page plus the page height, less
        // 24, puts the text just above the page's bottom edge. With a pager of 800dp and a page of
        // 600dp, the top margin is 100 + 600 - 24 = 676dp.
        int margin_top = ((Utility.pxToDp(viewPagerHeight) - Utility.pxToDp(bitmapPagerHeight))/2) + Utility.pxToDp(bitmapPagerHeight) - 24;

        // In landscape the text is pinned to the bottom of the parent with a 4dp top margin
        // instead.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lparams_text_watermark_h.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            margin_top = 4;
        }

        lparams_text_watermark_h.setMargins(0, Utility.dpToPx(margin_top), 0, 0);
        findViewById(R.id.text_watermark).setLayoutParams(lparams_text_watermark_h);

        ((TextView) findViewById(R.id.text_watermark)).setText(UUIDHandler.getDeviceId(getApplicationContext()));
    }

    // dimensiona w< h
    // watermark senza sfondo
    private void withWidth(){
        // Anchors the text to the parent's end edge and vertically centres it, with a 2dp end
        // margin in portrait.
        RelativeLayout.LayoutParams lparams_text_watermark_h = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lparams_text_watermark_h.addRule(RelativeLayout.CENTER_VERTICAL);
        lparams_text_watermark_h.addRule(RelativeLayout.ALIGN_PARENT_END);

        int margin_start_end = 2;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // se lo spazio vuoto ai lati della pagina diminuisce,
            // diminuisce il margine del watermark.
            int margin_two_pages = (Utility.pxToDp(viewPagerHeight) - Utility.pxToDp(bitmapPagerWidth * 2));

            margin_two_pages = margin_two_pages / 2;
            margin_start_end = margin_two_pages;

            margin_start_end += Utility.pxToDp(bitmapPagerWidth) - 10;
        }

        lparams_text_watermark_h.setMargins(0, 0, Utility.dpToPx(margin_start_end), 0);
        findViewById(R.id.text_watermark).setLayoutParams(lparams_text_watermark_h);

        // The text is the uuid extra, or the device id when that is empty, then the IP address as
        // hex from the Utility helpers, then the current time in milliseconds, all separated by
        // semicolons.
        if(TextUtils.isEmpty(uuid)) {
            // scrive il codice uuid/telefono diviso dalla data di connessione
            ((TextView) findViewById(R.id.text_watermark)).setText(UUIDHandler.getDeviceId(getApplicationContext()) + ";" + Utility.getHexFromBytes(Utility.getBytesFromString(Utility.getIP(this))) + ";" + System.currentTimeMillis());
        }else{
            ((TextView) findViewById(R.id.text_watermark)).setText(uuid + ";" + Utility.getHexFromBytes(Utility.getBytesFromString(Utility.getIP(this))) + ";" + System.currentTimeMillis());
        }
    }

    /**
     * Sizes come from the current surface when one exists; otherwise the pager is measured on its
     * next layout. In both cases callbackCall places the text once the sizes are set.
     */
    private void setWatermark(final int position, WatermarkCallback callback) {

        if (adapterFlipper.getCurrent_surface() != null){
            viewPagerHeight = adapterFlipper.getCurrent_surface().getHeight();
            viewPagerWidth = adapterFlipper.getCurrent_surface().getWidth();
            bitmapPagerHeight = adapterFlipper.getCurrent_surface().getHeightBitmapWatermark();
            bitmapPagerWidth = adapterFlipper.getCurrent_surface().getWidthBitmapWatermark();

            callback.callbackCall(position);

        } else {
            viewPagerFlipper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so it runs on one layout pass only.
                    viewPagerFlipper.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if(position != -1){
                        viewPagerHeight = viewPagerFlipper.getMeasuredHeight();
                        viewPagerWidth = viewPagerFlipper.getMinimumWidth();
                        // The page size is rounded to the nearest ten, for example 1234.6 gives
                        // 123.46, which rounds to 123, then becomes 1230. A position of -1 skips
                        // the measurement and the callback.
                        bitmapPagerHeight = (int) Math.round(timone.getPage(position).getHeight().doubleValue() / 10.0) * 10;
                        bitmapPagerWidth = (int) Math.round(timone.getPage(position).getWidth().doubleValue() / 10.0) * 10;

                        callback.callbackCall(position);
                    }


                }
            });

        }


    }

    //----------->   Metodi per numero di pagina corrente

    private void setTextCurrentPage() {
        // n_swipe defaults to 10; a value of 0 turns off the ads triggered by page changes.
        int interstitialPages = getIntent().getIntExtra("n_swipe", 10);

        swipe++;
        int real_position = adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem());
        // The label is built from the 0-based real page: real page 4 gives "05", and for real
        // pages below 9 the leading zero is removed, giving "5".
        StringBuilder numeroPagina = new StringBuilder(String.format("%02d", real_position + 1));

        if(real_position < 9)
            numeroPagina = new StringBuilder(numeroPagina.substring(1));

        // In landscape, a spread that is not a single page also shows its right page: real page 4
        // gives " - 06", and below 8 the split on "- " drops that zero, giving " - 6", so the
        // label reads "5 - 6 / " plus the adapter item count.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE && !adapterFlipper.isSinglePage(real_position, viewPagerFlipper.getCurrentItem())) {
            String rightPage = " - " + String.format("%02d", real_position + 2);
            if(real_position < 8)
                rightPage = rightPage.split("- ")[0] + "- " + rightPage.split("- ")[1].substring(1);

            numeroPagina.append(rightPage);
        }

        numeroPagina.append(" / ").append(adapterFlipper.getCount());

        pageNumber.setText(numeroPagina);

        setWatermark(current_position, this);

        // With the default of 10, the 10th, 20th and later calls load an ad with the id_sfoglio
        // unit; the count includes the call made by initFlipper.
        if (swipe != 0 && interstitialPages != 0 && swipe % interstitialPages == 0) {
            loadAd(false);
        }
    }

    //----------->   Callback per margine watermark

    @Override
    public void callbackCall(int position) {
        // All watermark placements use withHeight, whatever the position.
        withHeight();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Each time the pager settles, a running count kept in this activity's own intent is
        // raised by one and sent to analytics as the page value; the flip sound also starts, when
        // enabled.
        if (state == ViewPager.SCROLL_STATE_IDLE) {

            int scrolledPages = getIntent().getIntExtra("SCROLLED_PAGES", 0);

            scrolledPages = scrolledPages + 1;

            getIntent().putExtra("SCROLLED_PAGES", scrolledPages);

            DSAnalyticsFirebase.numberCurrentPage(getBaseContext(), timone.getNewspaper().getCode(), timone.getEdition().getCode(), timone.getIssue().getCode(),String.valueOf(scrolledPages));
            if (fruscio) {
                mediaPlayer.start();
            }
        }

        if (fruscio) {
            // The flip sound starts when a drag begins and is paused 300ms later.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mediaPlayer.start();
                if (mediaPlayer.isPlaying()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.pause();
                        }
                    }, 300); //time in millisecond

                    if (mediaPlayer.isLooping())
                        mediaPlayer.pause();
                }
            }
        }

    }

    /**
     * The article is loaded from the issue's SQLite file and opened with the current 0-based real
     * page. This activity then finishes, so it gets no result back from that article.
     */
    public void openArticle(int id_articolo){
        String pathSQLite = timone.getPathSQLite(timone.getPathFolderVersion(this));
        Intent articoli_page = new Intent(this, Article.class);

        it.db.models.Article selected_article = SQLiteTimoneHelper.loadArticle(pathSQLite, id_articolo);
        articoli_page.putExtra("article", selected_article);
        articoli_page.putExtra("timone", timone);
        // The page passed here is 0-based.
        articoli_page.putExtra("pageNumber", adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));

        DSAnalyticsFirebase.aperturaArticolo(this, timone.getNewspaper().getCode(), timone.getIssue().getCode(), timone.getEdition().getCode(), String.valueOf(selected_article.getId()));

        startActivity(articoli_page);
        finish();
    }

    /**
     * These results are kept in static fields, so they survive the Article round trip and let
     * Search be reopened with the same list and query.
     */
    public static void setSearch(LinkedList<Favorite> result, String searchedString){
        Flipper.search_result = result;
        Flipper.searchedString = searchedString;
    }

    public static LinkedList<Favorite> getSearch(){
        return search_result;
    }
}
