/*
 * Builds a newsstand screen that flattens every issue from the application data store into one
 * list sorted newest day first, groups up to thirty distinct days into per-day lists for a paged
 * view, and renders a horizontal row of day buttons kept in step with that pager in both
 * directions. It also fills a news pager with a dot indicator, a horizontal strip of recently
 * inserted issues whose covers load through Glide, and a banner ad. getView must run before any
 * listener fires, because it assigns context, convertView and the views every other method reads.
 * Selection state is shared through mSelectedPosition, mSelectedDay and the arguments bundle.
 */
package it.taldalor.edicola.edicola;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.valvatec.rest.Params;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.valvatec.rest.model.news.NewsData;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.pager.EdicolaPagerAdapter;
import it.taldalor.edicola.main.AdsConfig;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.newspager.NewsPagerAdapter;
import it.taldalor.utility.Utility;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as page listener of the issue pager, so swiping a day page flows into
 * selectPage and then into the day-button highlight.
 */
public class Edicola extends Fragment implements ViewPager.OnPageChangeListener {

    private final static String PAGE_ID = "663262";
    private final static String TARGET = "";
    private final static int SITE_ID = 104808;
    private final static int FORMAT_ID = 15140;

    /**
     * Raw items from the data store, replaced on each loadLastInserted call and flattened there
     * into a locally sorted issue list.
     */
    private List<NewsstandItem> lastInsertedItems;

    private TextView noInsertsText, noNewsText;
    private LinearLayout mLastIntertsContainer;

    private static final String TAG = "EdicolaSmartphone";
    private List<NewsData> itemsNews;
    private Context context;
    /**
     * One inner list per distinct issue day, in newest-first order; each inner list is non-empty
     * and its index equals the issue pager page index.
     */
    private List<List<Issue>> itemsFinal;
    private View convertView;
    private ViewPager mEdicolaPager, mNewsPager;
    private RelativeLayout mAdContainer;
    private AdView mBannerAdView;
    private Bundle arguments, newsArguments;
    /**
     * Flattened and sorted issues; initIssueSelector replaces this list with a copy cut down to at
     * most thirty distinct days.
     */
    private List<Issue> items;
    private EdicolaPagerAdapter mEdicolaAdapter;
    private NewsPagerAdapter mNewsAdapter;

    private LinearLayout issue_selector_container;

    /**
     * mSelectedPosition indexes itemsFinal and the issue pager; mSelectedNewsPosition indexes
     * itemsNews and decides which indicator dot is drawn largest.
     */
    private int mSelectedPosition = 0, mSelectedNewsPosition = 0;

    private boolean isShowingSinglePage = false;

    /**
     * Starts as today's yyyyMMdd and is replaced by the newest issue day in initIssueSelector;
     * selectDay matches it with equals, the day buttons with startsWith.
     */
    private String mSelectedDay = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());

    /**
     * Handed to the news adapter only inside loadNews, so it must be set before the view is
     * created to reach the adapter.
     */
    private onNewsClickListener onNewsClickListener;
    private int newspaper_position = 0;
    /**
     * The day-button containers built by the last initIssueSelector run, in the same order as the
     * distinct days.
     */
    private ArrayList<LinearLayout> mLayouts;

    /**
     * Callback the host supplies to learn which news item was tapped, identified by its id string.
     */
    public interface onNewsClickListener {
        void onNewsClick(String newsId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument carries the fragment arguments, but getView reads getArguments again
        // itself rather than using it.
        return getView(inflater, container, getArguments());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Asks the host to rebuild the newsstand on any configuration change; the host activity
        // must be an EdicolaContainer or the cast throws.
        super.onConfigurationChanged(newConfig);
        ((EdicolaContainer) getActivity()).apriEdicola(false);
    }

    /**
     * Binds every view, wires both pager listeners, builds the sorted issue list, then runs
     * openEdition, loadNews, loadAdv and loadLastInserted in that order; container must be
     * non-null since its context becomes the shared context.
     */
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        convertView = inflater.inflate(R.layout.fragment_edicola, null);
        mEdicolaPager = convertView.findViewById(R.id.edicola_pager);
        mNewsPager = convertView.findViewById(R.id.ultime_notizie_pager);
        mAdContainer = convertView.findViewById(R.id.ad_container);
        mLastIntertsContainer = convertView.findViewById(R.id.last_inserted_scroll_container);
        noNewsText = convertView.findViewById(R.id.no_news_text);
        noInsertsText = convertView.findViewById(R.id.no_inserts_text);
        mEdicolaPager.addOnPageChangeListener(this);
        issue_selector_container = convertView.findViewById(R.id.issue_selector_container);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Refreshes the "N DI total" counter on every scroll callback, using the page that
                // is currently leftmost on screen.
                initNewsPagerInfo(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected news index in the field and in its own bundle, then redraws
                // the dot indicator around it.
                mSelectedNewsPosition = position;
                if (newsArguments == null)
                    newsArguments = new Bundle();
                newsArguments.putInt("selected_position", position);
                updateNewsPaging();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The page is initialised only once scrolling has settled.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    mNewsAdapter.initItem(mSelectedNewsPosition);
            }
        };
        mNewsPager.addOnPageChangeListener(onPageChangeListener);


        arguments = getArguments();
        ApplicationDS app = ApplicationDS.getInstance();
        try {
            List<NewsstandItem> mEdicolaItems = app.getEdicolaItems();

            // Walks item, edition and issue levels, skipping null or empty lists at each level so
            // a partial payload still yields the issues that exist.
            items = new ArrayList<Issue>();
            if (mEdicolaItems != null && mEdicolaItems.size() > 0) {
                for (NewsstandItem newsstandItem : mEdicolaItems) {
                    if (newsstandItem.getEditions() != null && newsstandItem.getEditions().size() > 0) {
                        for (int i = 0; i < newsstandItem.getEditions().size(); i++) {
                            if (newsstandItem.getEditions().get(i).getIssues() != null && newsstandItem.getEditions().get(i).getIssues().size() > 0) {
                                for (Issue issue : newsstandItem.getEditions().get(i).getIssues()) {
                                    // Copies the edition's descriptions and category onto each
                                    // issue, so the pager pages can show them without going back
                                    // to the edition.
                                    issue.setNewspaperDescription(newsstandItem.getEditions().get(i).getNewspaperDescription());
                                    issue.setEditionDescription(newsstandItem.getEditions().get(i).getEditionDescription());
                                    issue.setEditionCategory(newsstandItem.getEditions().get(i).getEditionCategory());
                                }
                                items.addAll(newsstandItem.getEditions().get(i).getIssues());
                            }
                        }
                    }
                }
                // Sorts newest first because rhs is compared to lhs: an issue dated one day later
                // sorts ahead of one dated the day before; a parse failure counts as equal, and
                // the stable sort then keeps the flattened order.
                Collections.sort(items, new Comparator<Issue>() {
                    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

                    @Override
                    public int compare(Issue lhs, Issue rhs) {
                        try {
                            Date leftIssue = dateFormat.parse(lhs.getIssue());
                            return dateFormat.parse(rhs.getIssue()).compareTo(leftIssue);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
            } else
                items = new ArrayList<Issue>();

            // Reached only if building the list did not throw; any exception here skips the issue
            // pager, yet news, ad and inserts still load below.
            openEdition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadNews();
        loadAdv();
        loadLastInserted();
        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((EdicolaContainer) getActivity()).visualizzaMenu();
        ((EdicolaContainer) getActivity()).refreshMenuButtons();
        // Loads a fresh banner on every resume; loadAdv replaces the previous AdView in the
        // container rather than reusing it.
        loadAdv();
    }

    private void loadNews() {
        // With news present, the adapter and click listener are set and the dot indicator drawn;
        // with none, the pager is hidden and the no-news text shown.
        itemsNews = ApplicationDS.getInstance().getLastNewsItems();
        if (itemsNews != null && itemsNews.size() > 0) {
            try {
                mNewsAdapter = new NewsPagerAdapter(itemsNews, context);
                mNewsPager.setAdapter(mNewsAdapter);
                mNewsAdapter.setNewsClickListener(onNewsClickListener);
                mEdicolaPager.setCurrentItem(0);
                noNewsText.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the adapter is set, and only when itemsNews is non-empty, which
            // updateNewsPaging relies on when it reads the list size.
            updateNewsPaging();
        } else {
            mNewsPager.setVisibility(View.GONE);
            noNewsText.setVisibility(View.VISIBLE);
        }
    }

    private void loadLastInserted() {
        // The no-inserts text is hidden first and shown again below only when there are no inserts
        // to display.
        lastInsertedItems = ApplicationDS.getInstance().getLastInsertsItems();
        noInsertsText.setVisibility(View.GONE);
        if (lastInsertedItems != null && lastInsertedItems.size() > 0) {
            mLastIntertsContainer.removeAllViews();
            final List<Issue> allIssues = new ArrayList<Issue>();
            for (NewsstandItem item : lastInsertedItems) {
                for (int i = 0; i < item.getEditions().size(); i++) {
                    Edition edition = item.getEditions().get(i);
                    for (Issue issue : item.getEditions().get(i).getIssues()) {
                        issue.setNewspaperDescription(edition.getNewspaperDescription());
                        // Newspaper and edition codes are copied onto each issue because the click
                        // handler opens the issue from these fields alone.
                        issue.setNewspaper(edition.getNewspaper());
                        issue.setEdition(edition.getEdition());
                        allIssues.add(issue);
                    }
                }
            }

            // Same newest-first ordering as the main issue list, so the most recent insert appears
            // first in the strip.
            Collections.sort(allIssues, new Comparator<Issue>() {
                private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

                @Override
                public int compare(Issue lhs, Issue rhs) {
                    try {
                        Date leftIssue = dateFormat.parse(lhs.getIssue());
                        return dateFormat.parse(rhs.getIssue()).compareTo(leftIssue);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            for (final Issue issue : allIssues) {
                // Ultimi issue inserts gestiti qui
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.fragment_last_insert_item, null);

                TextView title = v.findViewById(R.id.insert_title);
                TextView date = v.findViewById(R.id.insert_date);
                title.setText(issue.getIssueDetails());
                date.setText(issue.getIssueDescription());

                ImageView insert_image = v.findViewById(R.id.insert_image);
                String baseUrl = Params.getDeployUrl();
                String issue_cover;
                // Density times 160 gives the dpi bucket: density 2.0 gives 320 and loads the 2x
                // cover, while density 1.5 gives 240 and loads the regular cover.
                if (context.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH)
                    issue_cover = baseUrl + issue.getCoverHigh2x();
                else
                    issue_cover = baseUrl + issue.getCoverHigh();
                // Crops to fill the view first, then rounds the corners with a 12 pixel radius, so
                // the rounding applies to the cropped image.
                RequestOptions options = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(12));
                // Sends the app package name as the User-Agent header with each cover request; the
                // disk cache strategy below keeps both source and transformed images.
                GlideUrl glideUrl = new GlideUrl(issue_cover, new LazyHeaders.Builder().addHeader("User-Agent", context.getPackageName()).build());

                Glide.with(context)
                        .load(glideUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(options)
                        .into(insert_image);


                // Fades the tapped row in and opens that issue at page 0; the row's context must
                // be the EdicolaContainer activity for the cast to hold.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                        ((EdicolaContainer) view.getContext()).apriIssue(issue.getNewspaper(), issue.getEdition(), issue.getIssue(), issue.getReferenceDttm(), issue.getIssueDescription(), 0);
                    }
                });

                mLastIntertsContainer.addView(v);
            }
            // Covers the case where insert items exist but hold no issues, leaving the strip empty
            // and showing the no-inserts text instead.
            if (mLastIntertsContainer.getChildCount() == 0) {
                mLastIntertsContainer.setVisibility(View.GONE);
                noInsertsText.setVisibility(View.VISIBLE);
            } else {
                mLastIntertsContainer.setVisibility(View.VISIBLE);
                noInsertsText.setVisibility(View.GONE);
            }
        } else {
            mLastIntertsContainer.setVisibility(View.GONE);
            noInsertsText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Draws at most eleven dots, those within five positions of the selection; the selected dot
     * has size 3, its neighbours 2, and all farther ones are clamped to 1.
     */
    private void updateNewsPaging() {
        LinearLayout ultime_news_indicator_container = convertView.findViewById(R.id.ultime_news_indicator_container);
        ultime_news_indicator_container.removeAllViews();

        ImageView icon;

        for (int i = 0; i < itemsNews.size(); i++) {
            if (Math.abs(i - mSelectedNewsPosition) <= 5) {
                icon = new ImageView(context);
                int selected_size = 3;
                int color = i == mSelectedNewsPosition ? ContextCompat.getColor(context, R.color.colorTheme) : ContextCompat.getColor(context, R.color.selectorGrey);
                if (i != mSelectedNewsPosition) {
                    // Example with selection 4: index 3 or 5 gives 3 - 1 = 2, index 2 gives 1,
                    // index 0 gives -1 which is clamped back up to 1.
                    selected_size -= Math.abs(i - mSelectedNewsPosition);
                    if (selected_size < 1)
                        selected_size = 1;
                }
                Drawable selected_shape = generateDrawableNews(selected_size, color);
                icon.setImageDrawable(selected_shape);
                icon.setPadding(5, 0, 5, 0);
                ultime_news_indicator_container.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Prefers the ad unit id from the stored ads configuration and falls back to the Utility
     * lookup keyed by "edicola".
     */
    private void loadAdv() {
        String adUnitId;
        AdsConfig adsConfig = ApplicationDS.getInstance().getAdsConfiguration();
        if (adsConfig != null && adsConfig.getIdEdicola() != null)
            adUnitId = adsConfig.getIdEdicola();
        else
            adUnitId = Utility.getAdUnitId(getContext(), "edicola");

        // Without an attached activity no AdView can be built, so the container is simply hidden.
        if (getActivity() != null) {
            mAdContainer.setVisibility(View.VISIBLE);
            mBannerAdView = new AdView(getActivity());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mBannerAdView.setLayoutParams(lp);
            mBannerAdView.setId(View.generateViewId());

            // Normal-size screens get the standard banner; other screens get a 728 by 90
            // leaderboard size.
            if (Utility.isNormalScreen(getActivity()))
                mBannerAdView.setAdSize(AdSize.BANNER);
            else
                mBannerAdView.setAdSize(new AdSize(728, 90));

            mBannerAdView.setAdUnitId(adUnitId);

            mAdContainer.removeAllViews();
            mAdContainer.addView(mBannerAdView);

            // The container is hidden when the id is "not-set" or empty, while the AdView still
            // stays attached inside it.
            if (adUnitId.equals("not-set") || adUnitId.isEmpty())
                mAdContainer.setVisibility(View.GONE);
            else
                mAdContainer.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();

            mBannerAdView.loadAd(adRequest);
        } else {
            mAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the pager's current page before rebuilding; on the first build there is no adapter
     * yet, so this yields 0.
     */
    private void openEdition() {
        try {
            if (mEdicolaPager != null)
                mSelectedPosition = mEdicolaPager.getCurrentItem();

            initIssueSelector();
        } catch (IndexOutOfBoundsException ioobe) {
            ioobe.printStackTrace();
        }
    }

    /**
     * Finds the first day group whose leading issue's day equals mSelectedDay and pages to it;
     * setCurrentItem then fires onPageSelected when the page changes, which updates the button
     * highlight. No match leaves both position and pager unchanged.
     */
    private void selectDay() {
        if (items == null)
            return;

        for (List<Issue> item : itemsFinal) {
            // Every inner list holds at least one issue, so get(0) always has an element to
            // return.
            String day = item.get(0).getIssue();
            if (day.equals(mSelectedDay)) {
                mSelectedPosition = itemsFinal.indexOf(item);
                mEdicolaPager.setCurrentItem(mSelectedPosition);
                break;
            }
        }

    }

    /**
     * Converts size from dp to pixels, truncating, with a one-pixel minimum, and rasterises a
     * circle twice that wide: size 3 at density 2.0 gives sizePx 6 and a 12 by 12 bitmap.
     */
    private Drawable generateDrawableNews(int size, int color) {
        int sizePx = (int) (size * context.getResources().getDisplayMetrics().density);
        if (sizePx == 0)
            sizePx = 1;
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.setIntrinsicHeight(sizePx * 2);
        sd.setIntrinsicWidth(sizePx * 2);

        sd.getPaint().setColor(color);

        Bitmap bitmap = Bitmap.createBitmap(sizePx * 2, sizePx * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        sd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        sd.draw(canvas);
        // Returning a bitmap gives the ImageView a fixed intrinsic size, so WRAP_CONTENT in
        // updateNewsPaging sizes each dot exactly.
        return new BitmapDrawable(getResources(), bitmap);

    }

    private void initIssueSelector() {
        // Runs only with one or more issues. With none, no adapter is set and itemsFinal stays
        // unassigned.
        if (items.size() > 0) {
            issue_selector_container.removeAllViews();
            // Distinct days in sorted order, so the first entry is the newest day; collection
            // stops at the thirtieth.
            ArrayList<String> uniqueDay = new ArrayList<String>();
            int shortJsonLength = 0;
            for (Issue issue : items) {
                if (!uniqueDay.contains(issue.getIssue())) {
                    uniqueDay.add(issue.getIssue());
                    if (uniqueDay.size() == 30) {
                        shortJsonLength = items.indexOf(issue) + 1; // Posizione del primo item del trentesimo giorno distinto
                        break;
                    }
                }
            }

            List<Issue> shortIssue = new ArrayList<Issue>();
            // With fewer than thirty days shortJsonLength stays 0 and every issue is kept;
            // otherwise, if the thirtieth day first appears at index 87, the first 88 issues are
            // kept.
            if (shortJsonLength != 0 && items.size() > shortJsonLength) {
                for (int i = 0; i < shortJsonLength; i++) {
                    shortIssue.add(items.get(i));
                }
            } else {
                shortIssue.addAll(items);
            }

            items = shortIssue;

            List<List<Issue>> finalItems = new ArrayList<List<Issue>>();
            if (items.size() > 0) {
                List<Issue> addedNp;
                addedNp = new ArrayList<Issue>();
                // Groups consecutive issues sharing a day, compared ignoring case; since the list
                // is sorted by day, each day forms one run, so days A, A, B give [[A, A], [B]].
                String localCmp = items.get(0).getIssue();
                for (Issue item : items) {
                    if (item.getIssue().equalsIgnoreCase(localCmp)) {
                        addedNp.add(item);
                    } else {
                        finalItems.add(addedNp);
                        addedNp = new ArrayList<Issue>();
                        addedNp.add(item);

                        localCmp = item.getIssue();
                    }
                }
                // Flushes the last run, which the loop only adds when a new day begins.
                if (addedNp.size() > 0)
                    finalItems.add(addedNp);
            }

            itemsFinal = finalItems;

            if (itemsFinal.size() > 0) {
                // The newest day becomes the selection, so selectDay settles on page 0.
                mSelectedDay = itemsFinal.get(0).get(0).getIssue();
                selectDay();
            }

            // A new adapter is built on each run from the freshly grouped lists, replacing any
            // previous one.
            mEdicolaAdapter = new EdicolaPagerAdapter(finalItems, context);
            mEdicolaPager.setAdapter(mEdicolaAdapter);


            // Reapplies the position once the adapter exists, since the earlier setCurrentItem in
            // selectDay ran against the old or missing adapter.
            mEdicolaPager.setCurrentItem(mSelectedPosition);

            // Genera l'issue selector orizzontale
            ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();

            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
            Date date;
            DateFormatSymbols months = new DateFormatSymbols();

            String month_tmp, date_tmp;
            for (String day : uniqueDay) {
                try {
                    date = fmt.parse(day);
                    // getMonth is zero-based, matching the month-name array of the default locale;
                    // getDate is the day of the month.
                    month_tmp = months.getMonths()[date.getMonth()];
                    date_tmp = String.valueOf(date.getDate());
                    LinearLayout newContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_edicola_selector_item, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 5, 0);
                    newContainer.setLayoutParams(params);
                    // The raw yyyyMMdd string is the tag, matched by setSelectedIssue and read
                    // back by the click handler below.
                    newContainer.setTag(day);

                    TextView month_textview = newContainer.findViewById(R.id.issue_selector_month);
                    TextView day_textview = newContainer.findViewById(R.id.issue_selector_day);

                    // Capitalises the first letter and keeps the next two, giving a three-letter
                    // month label; the month name must be at least three characters long.
                    month_textview.setText(month_tmp.substring(0, 1).toUpperCase() + month_tmp.substring(1, 3));
                    day_textview.setText(date_tmp);

                    // Only the newest day starts highlighted, because mSelectedDay was set to it
                    // above.
                    if (day.startsWith(mSelectedDay)) {
                        day_textview.setBackground(context.getResources().getDrawable(R.drawable.bg_selected_issue));
                        day_textview.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        day_textview.setBackgroundColor(Color.TRANSPARENT);
                        day_textview.setTextColor(Color.parseColor("#000000"));
                    }

                    // Tapping a day stores its tag and pages to its group through selectDay, which
                    // in turn triggers the highlight through onPageSelected.
                    newContainer.setOnClickListener(selSelector -> {
                        mSelectedDay = (String) selSelector.getTag();
                        selectDay();
                    });


                    layouts.add(newContainer);
                    issue_selector_container.addView(newContainer);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            mLayouts = layouts;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Initialises the page only once swiping has settled, using the position selectPage stored
        // when the page was chosen.
        if (state == ViewPager.SCROLL_STATE_IDLE)
            mEdicolaAdapter.initItem(mSelectedPosition);
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    /**
     * Stores the page index in the arguments bundle, highlights the matching day button, and
     * records both the day and position; itemsFinal must have been built.
     */
    private void selectPage(int position) {
        if (arguments == null)
            arguments = new Bundle();
        arguments.putInt("selected_position", position);
        setSelectedIssue(itemsFinal.get(position).get(0).getIssue());
        mSelectedDay = itemsFinal.get(position).get(0).getIssue();
        mSelectedPosition = position;
    }

    private void setSelectedIssue(String day) {
        // Calls the Fragment's own no-argument getView, which returns the root view from
        // onCreateView, not the overloaded method above.
        HorizontalScrollView scroll = getView().findViewById(R.id.issue_selector_scroll);
        for (int i = 0; i < issue_selector_container.getChildCount(); i++) {
            LinearLayout container = (LinearLayout) issue_selector_container.getChildAt(i);
            TextView day_textview = container.findViewById(R.id.issue_selector_day);

            if (container.getTag().toString().equalsIgnoreCase(day)) {
                // Scrolls so the matching button's left edge aligns with the strip's start, and
                // resets every other button to black on transparent.
                scroll.smoothScrollTo(container.getLeft(), 0);
                day_textview.setBackground(context.getResources().getDrawable(R.drawable.bg_selected_issue));
                day_textview.setTextColor(Color.parseColor("#ffffff"));
            } else {
                day_textview.setBackgroundColor(Color.TRANSPARENT);
                day_textview.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Shows a one-based counter: position 0 of 8 news items reads "1 DI 8".
     */
    private void initNewsPagerInfo(int position) {
        ((TextView) convertView.findViewById(R.id.ultime_notizie_paging)).setText((position + 1) + " DI " + itemsNews.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only stores the listener; it reaches the news adapter on the next loadNews, so it should be
     * set before the view is created.
     */
    public void setNewsClickListener(Edicola.onNewsClickListener newsClickListener) {
        onNewsClickListener = newsClickListener;
    }
}
