/*
 * Shows one newspaper article in a web view and lets the reader save, share, print, resize or
 * listen to it. onCreate reads the article, the Timone issue data and the page number from the
 * launching intent, then fills a Favorite record from them that every other feature reads. After a
 * short delay the static loadWebView loads a bundled HTML page and, once that page finishes,
 * pushes the article as JSON into it through a JavaScript call. loadWebView and its client reach
 * the static fields timone, images, url_img and the web view wrapper, so onCreate must have set
 * them first. Closing returns RESULT_OK carrying the FROM_SEARCH flag.
 */
package it.taldalor.flipper.Article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import im.delight.android.webview.AdvancedWebView;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.valvatec.rest.Params;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.SerializableSparseArray;
import it.taldalor.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class Article extends AppCompatActivity  {

    private static final String TAG = "Article";
    /**
     * Static so the web view client built in the static loadWebView can scroll the wrapper; every
     * onCreate overwrites both, so they refer to the views of the most recently created instance.
     */
    private static AdvancedWebView article_webview;
    private static ScrollView article_webview_wrapper;
    public static final int REQUEST_CODE = 110;

    /**
     * Static so loadWebView can build image URLs from the newspaper, issue and edition codes; set
     * from the intent in onCreate.
     */
    private static Timone timone;
    private it.db.models.Article article;
    private int pageNumber;
    private Favorite favorite;
    private TextView txt_data;
    private LinearLayout btn_favorite;
    private LinearLayout logo;
    /**
     * Set from the article in onCreate; loadWebView walks it to build the image and caption
     * entries.
     */
    private static SerializableSparseArray images;
    private ConfigurationDB configurationDB;
    /**
     * Written by loadWebView for each image, so it keeps the last one; saveFavorite only builds an
     * image path from the first image when this is non-null.
     */
    private static String url_img;
    private RelativeLayout menu_popup;
    private ImageView btn_option;
    private LinearLayout article_btn_facebook;
    private LinearLayout article_btn_twitter;
    private LinearLayout article_btn_mail;
    private LinearLayout article_btn_stampa;
    private LinearLayout audioBtn;

    private ShareButton btnFacebook;
    private CallbackManager callbackManager;

    private RelativeLayout sliderLayout;

    private ImageView audioIcon;
    private View cover_container;

    private TextToSpeech mTextToSpeech;

    /**
     * True from the start of reading until the user stops it or the utterance completes;
     * checkAudioBtn reads it to pick the icon.
     */
    private boolean isPlayingAudio;

    /**
     * The Favorite is created here so the listeners set in onCreate can refer to it; pageNumber is
     * replaced by the intent extra.
     */
    public Article() {
        this.pageNumber = 0;
        favorite = new Favorite();
        isPlayingAudio = false;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Only normal-size screens are locked to portrait; larger screens can still rotate.
        if (Utility.isNormalScreen(getApplicationContext())) {
            Utility.lockOrientationPortrait(this);
        }

        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getBaseContext());

        // The intent must carry the article and timone extras, or the calls on them further down
        // throw NullPointerException; pageNumber falls back to 0.
        article = (it.db.models.Article) getIntent().getSerializableExtra("article");
        timone = (Timone) getIntent().getSerializableExtra("timone");
        pageNumber = getIntent().getIntExtra("pageNumber", 0);
        configurationDB = new ConfigurationDB(getApplicationContext());

        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_article);

        logo = findViewById(R.id.logo_edicola);

        article_webview = findViewById(R.id.article_webview);
        article_webview_wrapper= findViewById(R.id.scrollWeb);
        btn_favorite = findViewById(R.id.bottom_menu_preferiti);
        btn_option = findViewById(R.id.btn_option_menu);
        menu_popup = findViewById(R.id.menu_popup);
        article_btn_facebook = findViewById(R.id.article_btn_facebook);
        article_btn_twitter = findViewById(R.id.article_btn_twitter);
        article_btn_mail = findViewById(R.id.article_btn_mail);
        article_btn_stampa = findViewById(R.id.article_btn_stampa);
        LinearLayout shareBtn = findViewById(R.id.bottom_menu_share);

        // Sends the same link that getShareUrl builds, as plain text through a chooser; the
        // Favorite's issue is filled later in onCreate, but before any tap can happen.
        shareBtn.setOnClickListener((View v) -> {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareUrl = Article.getShareUrl(favorite);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            startActivity(Intent.createChooser(shareIntent, "Condividi l'articolo"));
        });

        audioBtn = findViewById(R.id.bottom_menu_audio);
        audioIcon = findViewById(R.id.audio_icon);

        sliderLayout = findViewById(R.id.slider_layout);
        sliderLayout.setVisibility(View.GONE);
        SeekBar slider = findViewById(R.id.textsize_slider);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress onto the page's size steps, rounded: 50 gives 3, 66 gives 4, so the
                // slider set from a stored size gives that size back. The size is applied to the
                // page and persisted on every change.
                int textSizeToSet = Math.round(progress * 6 / 100f);

                // fromUser is not checked, so a progress change set by updateSlider also sends the
                // size to the page and stores it again.
                changeArticleTextSize(article_webview, textSizeToSet);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        LinearLayout textSizeBtn = findViewById(R.id.bottom_menu_text);
        // One button both shows and hides the slider.
        textSizeBtn.setOnClickListener((v) -> {

            //toggle visibility
            sliderLayout.setVisibility( (sliderLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
        });

        // The engine starts asynchronously; the language and completion listener are set only once
        // initialisation succeeds, and on ERROR the audio button is hidden so reading cannot be
        // started.
        this.mTextToSpeech = new TextToSpeech(getApplicationContext(),
                status -> {
                    if(status != TextToSpeech.ERROR) {
                        mTextToSpeech.setLanguage(Locale.ITALIAN);
                        mTextToSpeech.setOnUtteranceCompletedListener(
                                uttId -> {
                                    // Resetting the flag when the utterance ends keeps the button
                                    // icon in step with playback without another tap. The
                                    // callback runs on the engine's thread, so the icon is set on
                                    // the UI thread.
                                    this.isPlayingAudio = false;
                                    runOnUiThread(() -> checkAudioBtn());
                                }
                        );
                    }
                    else {
                        audioBtn.setVisibility(View.GONE);
                    }
                });

        // Tapping toggles: while playing it stops the engine and resets the icon, otherwise it
        // starts reading.
        audioBtn.setOnClickListener((View v) -> {

            if(isPlayingAudio) {

                isPlayingAudio = false;
                mTextToSpeech.stop();
                checkAudioBtn();
            }
            else {
                tryToReadTextAudio();
            }
        });

        // Kept in the static field so the static loadWebView can reach the images.
        images = article.getImages();
        // The entry animation runs only on a first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null)
            overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);

        findViewById(R.id.btn_chiudi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                chiudi();
            }
        });

        btn_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                if (menu_popup.isShown()) {
                    menu_popup.setVisibility(View.GONE);
                } else {
                    menu_popup.setVisibility(View.VISIBLE);

                }
            }
        });

        // Kept invisible until onPageFinished has pushed the content and text size, so the empty
        // template is never shown.
        article_webview.setVisibility(View.INVISIBLE);

        // The Favorite records the path of the issue database it came from, derived from the
        // issue's version folder.
        String pathDB = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));

        favorite.setPathDB(pathDB);

        favorite.setArticle_id(article.getId());
        favorite.setNewspaper(timone.getNewspaper().getCode());
        favorite.setNewspaper_description(timone.getNewspaper().getDescription());
        favorite.setEdition(timone.getEdition().getCode());
        favorite.setEdition_description(timone.getEdition().getDescription());
        favorite.setIssue(timone.getIssue().getCode());
        favorite.setIssue_description(timone.getIssue().getDescription());
        favorite.setVersion(timone.getVersion());
        // Element indices map as 2 headline, 3 subheading, 1 text, 4 subhead; the list needs at
        // least five entries or get throws IndexOutOfBoundsException.
        favorite.setHeadline(article.getElements().get(2));
        favorite.setSubheading(article.getElements().get(3));
        favorite.setText(article.getElements().get(1));
        favorite.setSubhead(article.getElements().get(4));
        favorite.setSignature(article.getSignature());
        Log.w("TEST", "PAGE: " + pageNumber);
        favorite.setPage_number(pageNumber);
        // The issue code is used as the date field shown by the page.
        favorite.setData(timone.getIssue().getCode());
        favorite.setImages(images);
        // Queries the favorites database so the save button shows Salva or Rimuovi before the user
        // taps it.
        reloadFavoriteBtn();

        // Waits 300 ms and then posts to the web view's own queue, so loading starts after the
        // view is laid out; a JSONException from building the article is rethrown unchecked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                article_webview.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadWebView(article_webview, favorite);

                            DSAnalyticsFirebase.aperturaArticolo(
                                    getBaseContext(),
                                    timone.getNewspaper().getCode(),
                                    timone.getEdition().getCode(),
                                    timone.getIssue().getCode(),
                                    article.getElements().get(2)
                            );

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }, 300);

        reloadFavoriteBtn();

        // The toggle runs 500 ms after the tap, letting the fade animation play first.
        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                saveFavorite();
                            }
                        }, 500);
            }
        });

        // The share content is fixed here from the link; the popup's Facebook item triggers this
        // button through performClick.
        btnFacebook = findViewById(R.id.fb_share_button_article);
        String shareUrl = getShareUrl(favorite);
        btnFacebook.setShareContent(shareFacebook(shareUrl));


        callbackManager = CallbackManager.Factory.create();
        // Wires the popup menu items; they use btnFacebook and favorite, both set above.
        handleMenuPopUp();

    }

    //*** TEXT TO SPEECH ***////

    public static String removeHtmlTags( String input) {
        // Both branches parse in legacy mode; toString drops the markup and keeps only the text,
        // e.g. "<b>Titolo</b>" becomes "Titolo".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml( input, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return HtmlCompat.fromHtml( input, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        }
    }

    /**
     * Headline, subheading and text are joined with no separator between them, and any null part
     * is skipped.
     */
    private void tryToReadTextAudio() {
        StringBuilder text = new StringBuilder("");
        text.append(favorite.getHeadline() != null ? removeHtmlTags(favorite.getHeadline()) : "");
        text.append(favorite.getSubheading() != null ? removeHtmlTags(favorite.getSubheading()) : "");
        text.append(favorite.getText() != null ? removeHtmlTags(favorite.getText()) : "");

        // With no engine it returns before setting the flag, so the icon stays inactive.
        if (mTextToSpeech == null) return;
        // QUEUE_FLUSH drops anything still queued or speaking and starts this text at once; the
        // completion listener ignores the empty utterance id.
        mTextToSpeech.speak(text.toString(), TextToSpeech.QUEUE_FLUSH, new Bundle(), "");
        this.isPlayingAudio = true;
        checkAudioBtn();
    }

    /**
     * Calls the page's updateSize function and stores the size under selected_text_size in the
     * textSize preferences, which onPageFinished reads back for the next article.
     */
    public static void changeArticleTextSize(AdvancedWebView view, int newSize) {
        view.loadUrl("javascript:updateSize(" + newSize + ")");

        String PREF_NAME = "textSize";
        android.content.SharedPreferences pref = view.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt("selected_text_size", newSize).apply();
    }

    /**
     * Climbs three parents from the web view to the RelativeLayout that holds the slider, so it
     * depends on the layout's nesting and throws ClassCastException if that ancestor is another
     * type.
     */
    public static void updateSlider(AdvancedWebView view, int newSize) {
        RelativeLayout vg = (RelativeLayout) view.getParent().getParent().getParent();
        SeekBar slider =  vg.findViewById(R.id.textsize_slider);
        if(slider != null) {
            // Inverse of the listener's mapping: size 4 gives 400 / 6 = 66, and 66 maps back to
            // round(3.96) = 4.
            int newValue = newSize * 100 / 6;
            slider.setProgress(newValue);
        }
    }

    private void checkAudioBtn() {

        // The active icon is shown only while isPlayingAudio is true.
        int iconId = (isPlayingAudio) ? R.drawable.icone_sfoglio_ascolta_active : R.drawable.icone_sfoglio_ascolta;
        audioIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), iconId, null));
    }

    //*** END TEXT TO SPEECH ***////

    public void handleMenuPopUp() {

        // Forwards to the ShareButton whose content onCreate set, so it shares the same link.
        article_btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                btnFacebook.performClick();
            }
        });

        article_btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // Acts only when the share title is non-empty; the tweet text is the link plus a
                // handle, and the separate url parameter is left empty.
                if (!TextUtils.isEmpty(getShareTitle(favorite))) {
                    view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                    shareTwitterWeb(Article.this, Article.getShareUrl(favorite) + " via @quotidianoesempio", "");

                }

            }
        });
        article_btn_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                //Email Intent
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                // Concatenating the Spanned from Html.fromHtml uses its plain text, so the title
                // reaches the mail without tags, followed by three line breaks and the link.
                String text = Html.fromHtml(getShareTitle(favorite)) + "\n\n\n" + Article.getShareUrl(favorite);
                // Sends through sendEmail, which shows a toast instead when no mail app can handle
                // the intent.
                sendEmail("Quotidiano Esempio: un articolo che potrebbe interessarti", text);
            }
        });
        article_btn_stampa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                // Prints the page as it is currently rendered, including the text size chosen.
                createWebPagePrint(article_webview);

            }
        });
    }

    /**
     * Only the link goes into the Facebook content; no title or text is attached.
     */
    private ShareLinkContent shareFacebook( String stringa) {
        return new ShareLinkContent.Builder().setContentUrl(Uri.parse(stringa)).build();
    }

    public static void shareTwitterWeb( final Activity context, String msg, String uri) {
        // Jsoup reduces the message to its visible text before both parts are URL-encoded as UTF-8
        // and opened as a tweet intent in the browser or app.
        msg = Jsoup.parse(msg).text();
        try {
            String url;
            String tweetText = URLEncoder.encode(msg == null ? "" : msg, "UTF-8");
            url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", tweetText, URLEncoder.encode(uri, "UTF-8"));
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
           DSLog.e(TAG, "URL_SHARE: " + url);
        } catch ( UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }



    /**
     * Cuts the text to its first 100 characters plus "..." when longer; a 250-character text gives
     * 100 characters and the ellipsis, and null gives "".
     */
    private String getShareText( Favorite favorite) {
        if (favorite.getText() != null) {
            if (favorite.getText().length() > 100) return favorite.getText().substring(0, 100) + "...";
            else return favorite.getText();
        } else return "";
    }

    /**
     * Issue must be at least 6 characters long or the substring calls throw
     * StringIndexOutOfBoundsException. The start and display pages are fixed at 1 and 2 whatever
     * the article's page is.
     */
    public static String getShareUrl( Favorite favorite) {

        StringBuilder url = new StringBuilder();
        // Splits the issue code into its first four characters, the next two and the rest, joined
        // by hyphens: "abcdefgh" becomes "abcd-ef-gh".
        String date = favorite.getIssue()
                .substring(0, 4) + "-" + favorite.getIssue()
                .substring(4, 6) + "-" + favorite.getIssue()
                .substring(6);
        url.append("https://edicola.quotidianoesempio.example/webplayer/aviator.php")
                .append("?newspaper=").append(favorite.getNewspaper())
                .append("&edition=").append(favorite.getEdition())
                .append("&issue=").append(favorite.getIssue())
                .append("&issue_date=").append(date)
                .append("&startpage=1&displaypage=2&articleId=").append(favorite.getArticle_id());

        return url.toString();
    }

    private String getShareTitle( Favorite favorite) {
        // Falls back to the subheading when there is no headline, and that can be null too.
        if (favorite.getHeadline() != null) return favorite.getHeadline();
        else return favorite.getSubheading();
    }

    private void reloadFavoriteBtn() {
        // Each call queries the database and stores the answer on the Favorite; saveFavorite
        // relies on this flag to choose between delete and insert.
        favorite.setInArchive(configurationDB.isFavoriteInArchive(favorite));

        ImageView img = findViewById(R.id.bottom_menu_preferiti_icon);
        TextView text = findViewById(R.id.bottom_menu_preferiti_text);

        if (favorite.isInArchive()) {
            img.setImageResource(R.drawable.icone_sfoglio_salva_active);
            text.setText("Rimuovi");
        } else {
            img.setImageResource(R.drawable.icone_sfoglio_salva);
            text.setText("Salva");
        }
    }

    /**
     * Toggles the article in the favorites database, deleting it if present and inserting it
     * otherwise, then refreshes the button.
     */
    private void saveFavorite() {
        if (favorite.isInArchive()) {
            configurationDB.deleteFavorite(favorite);
        } else {
            // Save the Favorite
            if (url_img != null && favorite.getImages() != null && favorite.getImages().size() > 0) {

                // The stored image path is the deploy URL plus newspaper, issue and edition codes
                // and the first image's path; keyAt(0) is the smallest key in the sparse array.
                StringBuilder sbPathImage = new StringBuilder();
                sbPathImage.append(Params.getDeployUrl())
                        .append(timone.getNewspaper().getCode()).append("/")
                        .append(timone.getIssue().getCode()).append("/")
                        .append(timone.getEdition().getCode()).append("/")
                        .append(favorite.getImages().get(favorite.getImages().keyAt(0)).getPath());

                favorite.setPathImage(sbPathImage.toString());



                // A missing caption is stored as an empty string.
                if (favorite.getImages().get(favorite.getImages().keyAt(0)).getCaption() == null) {
                    favorite.setCaption("");
                } else {
                    favorite.setCaption(favorite.getImages().get(favorite.getImages().keyAt(0)).getCaption());
                }

                configurationDB.insertFavorite(favorite);
            } else {
                favorite.setCaption("");
                // Without images, or when loadWebView has not yet set url_img, the issue cover
                // path is stored with the mainCover-- prefix and an empty caption.
                favorite.setPathImage("mainCover--" + timone.getPathCover(this));
                configurationDB.insertFavorite(favorite);
            }
        }
        // Runs after either branch so the label flips between Salva and Rimuovi.
        reloadFavoriteBtn();
    }

    private void sendEmail( String subject,  String text) {

        // ACTION_SENDTO with a bare mailto: URI restricts the chooser to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // Checking resolveActivity first avoids ActivityNotFoundException on devices with no mail
        // app.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(Article.this, "Ops! Probabilmente non hai nessuna app che possa mandare delle email", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Configures the web view, loads the bundled index.html from the asset folder named by the app
     * flavour, and builds the article JSON; the content is sent only when the page reports it has
     * finished. The client is attached later in this same call on the UI thread, before the load
     * can report completion.
     */
    public static void loadWebView( final AdvancedWebView article_webview,  Favorite favorite) throws JSONException {
        // Remote inspection of the page only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((article_webview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Cached content is used when present, otherwise it is fetched from the network.
        article_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        article_webview.getSettings().setDomStorageEnabled(true);
        // JavaScript is needed for the page's setContent and updateSize functions; DOM storage is
        // enabled alongside it.
        article_webview.getSettings().setJavaScriptEnabled(true);

        String filePath = "file:///android_asset/{package_folder}/index.html"
                .replace("{package_folder}", Utility.getAppFlavour(article_webview.getContext()));
        article_webview.loadUrl(filePath);
        article_webview.setBackgroundColor(Color.parseColor("#f1ecec"));

        final JSONObject json_article = new JSONObject();
        JSONObject headline = new JSONObject();
        headline.put("content", favorite.getHeadline());
        // Every field goes to the page as an object with content and a size of 0.
        headline.put("size", 0);

        JSONObject subheading = new JSONObject();
        String subheading_str;
        subheading_str = (favorite.getSubheading() != null) ? favorite.getSubheading() : "";
        subheading.put("content", subheading_str);
        subheading.put("size", 0);

        JSONObject text = new JSONObject();
        text.put("content", favorite.getText());
        text.put("size", 0);

        JSONObject subhead = new JSONObject();
        String subhead_str = (favorite.getSubhead() != null) ? favorite.getSubhead() : "";
        subhead.put("content", subhead_str);
        subhead.put("size", 0);

        JSONObject data = new JSONObject();
        data.put("content", favorite.getData());
        data.put("size", 0);

        JSONObject signature = new JSONObject();
        String signature_str;
        signature_str = (favorite.getSignature() != null) ? favorite.getSignature() : "";
        signature.put("content", signature_str);
        signature.put("size", 0);

        JSONObject imageArticle = new JSONObject();

        JSONObject caption = new JSONObject();

        // The first branch covers an article not yet saved with an image path: each image becomes
        // content0, content1 and so on by loop index, not by sparse key, with keys taken from the
        // Favorite's images and values from the static array, which onCreate set from the same
        // source.
        if (images != null && favorite.getPathImage() == null && favorite.getImages().size() > 0 && !favorite.isNoImage) {
            for (int i = 0; i < images.size(); i++) {
                int key = favorite.getImages().keyAt(i);
                String caption_str;
                it.db.models.Article.Image obj_image = (it.db.models.Article.Image) images.get(key);

                if (obj_image.getPath() != null) {
                    StringBuilder sbUrl = new StringBuilder();
                    sbUrl.append(Params.getDeployUrl())
                            .append(timone.getNewspaper().getCode()).append("/")
                            .append(timone.getIssue().getCode()).append("/")
                            .append(timone.getEdition().getCode()).append("/")
                            .append(obj_image.getPath());

                    url_img = sbUrl.toString();
                } else {
                    // An image without a path still gets an entry, with an empty URL, so captions
                    // stay aligned with their indices.
                    url_img = "";
                }
                caption_str = (obj_image.getCaption() != null) ? obj_image.getCaption() : "";

                imageArticle.put("content" + i, url_img);
                caption.put("content" + i, caption_str);
            }
        } else if (favorite.getPathImage() != null&& !favorite.isNoImage) {
            imageArticle.put("content" + 0, (favorite.getPathImage() != null) ? favorite.getPathImage() : "");
            caption.put("content" + 0, (favorite.getCaption() != null) ? favorite.getCaption() : "");
        }

        JSONObject page = new JSONObject();
        // The page number is sent one-based: a stored 0 shows as page 1.
        page.put("content", favorite.getPage_number() + 1);


        json_article.put("subhead", subhead);
        json_article.put("sub_title", subheading);
        json_article.put("data", data);
        json_article.put("page", page);
        json_article.put("title", headline);
        json_article.put("signature", signature);
        json_article.put("text", text);
        json_article.put("caption", caption);
        json_article.put("imageArticle", imageArticle);


        article_webview.setWebChromeClient(new WebChromeClient());
        article_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished( WebView webview, String url) {
                super.onPageFinished(webview, url);
                // The JSONObject's string form is passed directly as the object literal argument
                // of setContent.
                String urlToLoad = "javascript:setContent(" + json_article + ")";
                webview.loadUrl(urlToLoad);

                String PREF_NAME = "textSize";
                android.content.SharedPreferences pref = article_webview.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                // Defaults to size 4 when nothing has been stored; the size is applied to the page
                // and the slider is moved to match it.
                int selectedSize = pref.getInt("selected_text_size", 4);

                changeArticleTextSize(article_webview, selectedSize);
                updateSlider(article_webview, selectedSize);

                // Revealed only now that content and size are in place.
                article_webview.setVisibility(View.VISIBLE);
                DSLog.e(TAG, urlToLoad);

            }

            // Links are never followed; tapping an image scrolls back to the top
            @Override
            public boolean shouldOverrideUrlLoading( WebView view,  String url) {
                if (url.contains("/images/")) {
                    article_webview_wrapper.scrollTo(0, 0);
                }

                return true;
            }
        });
    }

    public void createWebPagePrint( WebView webView) {

        //Crea il PrintManager
        PrintManager printManager = (PrintManager) this.getSystemService(PRINT_SERVICE);
        // The adapter prints the web view's current content; the job is named from the app name
        // and uses A5 paper.
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        String jobName = getString(R.string.app_name) + " Document";

        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);

        PrintJob printJob = printManager.print(jobName, printAdapter, builder.build());

        if (printJob.isCompleted())  Toast.makeText(getApplicationContext(), "completed", Toast.LENGTH_LONG).show();
        else if (printJob.isFailed())  Toast.makeText(getApplicationContext(), "failed", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine, which also ends any reading still going on.
        if (mTextToSpeech != null) mTextToSpeech.shutdown();
        // shutdown runs before the superclass teardown, while the engine is still held by this
        // activity.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Speech is stopped before closing so it does not keep reading after the article is gone.
        if(mTextToSpeech != null) mTextToSpeech.stop();

        chiudi();

    }

    private void chiudi() {
        // rispondo alla Search View se provengo da essa...
        Intent intent = new Intent();
        boolean fromSearch = getIntent().getBooleanExtra("FROM_SEARCH", false);
        // The flag passed in is returned unchanged, false when the caller did not set it.
        intent.putExtra("FROM_SEARCH", fromSearch);
        setResult(Activity.RESULT_OK, intent);//must be called before finish()
        finish();
        Downloader.destroyDownloader();
        // The exit animation is set right after finish so it applies to this activity's closing.
        overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
        super.onBackPressed();

    }
}
