/*
 * Builds the newsstand screen from data already held by ApplicationDS. getView flattens the
 * newsstand items into one list of issues, sorted newest first. initIssueSelector keeps at most 30
 * distinct days and groups the issues by day: each group becomes a page of the edition pager and a
 * chip in the horizontal day selector. mSelectedDay and mSelectedPosition keep the pager and the
 * chips in step, through selectDay, selectPage and setSelectedIssue. The same view also holds a
 * latest-news pager with a dot indicator, a strip of recently inserted issues and a banner ad,
 * loaded in that order after the editions.
 */
package it.taldalor.edicola.edicolasmartphone;

import android.content.Context;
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
import android.view.animation.Animation;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import it.valvatec.rest.Params;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.valvatec.rest.model.news.NewsData;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.edicolasmartphone.pager.SEdicolaPagerAdapter;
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
 * Registered in getView as the page-change listener of the edition pager, so that swiping between
 * day pages moves the highlight in the day selector.
 */
public class SEdicola extends Fragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = "EdicolaSmartphone";
    private static final int SITE_ID = 104808;
    private static final String PAGE_ID = "663262";
    private static final int FORMAT_ID = 15140;
    private static final String TARGET = "";

    /**
     * Starts as today's date in yyyyMMdd form. initIssueSelector then replaces it with the newest
     * day found; it is compared as a plain string with Issue.getIssue(), so both must use the same
     * format.
     */
    private String mSelectedDay = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    private Context context;

    private View convertView;

    private SEdicolaPagerAdapter mEdicolaAdapter;
    private List<Issue> items;
    /**
     * Index of the current page in mEdicolaPager, which is also the index of the day group in
     * itemsFinal.
     */
    private int mSelectedPosition = 0;
    private int mSelectedNewsPosition = 0;

    private AdListener mAdListener;
    private AdView mBannerAdView;
    private RelativeLayout mAdContainer;

    /**
     * Day groups, newest first: each inner list is non-empty and holds issues sharing one
     * getIssue() string. It stays null until initIssueSelector runs with at least one issue.
     */
    private List<List<Issue>> itemsFinal;

    private List<NewsData> itemsNews;
    private NewsPagerAdapter mNewsAdapter;
    private List<NewsstandItem> lastInsertedItems;

    private ViewPager mEdicolaPager;
    private ViewPager mNewsPager;
    private Edicola.onNewsClickListener onNewsClickListener;
    private LinearLayout mLastIntertsContainer;
    private TextView noInsertsText;

    private LinearLayout issue_selector_container;
    private boolean isShowingSinglePage = false;
    private TextView noNewsText;
    private ArrayList<LinearLayout> mLayouts;
    private int newspaper_position=0;

    /**
     * arguments is the bundle returned by getArguments(), so storing the selected position in it
     * writes into the fragment's own arguments; newsArguments is created on demand for the news
     * pager.
     */
    private Bundle arguments, newsArguments;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes the fragment arguments in the parameter named savedInstanceState; getView never
        // reads that parameter and fetches getArguments() again itself.
        return getView(inflater, container, getArguments());
    }

    @SuppressWarnings("deprecation")
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Takes the context from the parent container, so a null container ends in a
        // NullPointerException here.
        context = container.getContext();

        // Inflated without a parent; the fragment returns this view and every later findViewById
        // call goes through convertView.
        convertView = inflater.inflate(R.layout.fragment_edicola, null);

        mEdicolaPager = convertView.findViewById(R.id.edicola_pager);
        mNewsPager = convertView.findViewById(R.id.ultime_notizie_pager);
        mAdContainer = convertView.findViewById(R.id.ad_container);
        mLastIntertsContainer = convertView.findViewById(R.id.last_inserted_scroll_container);
        noNewsText = convertView.findViewById(R.id.no_news_text);
        noInsertsText = convertView.findViewById(R.id.no_inserts_text);
        mEdicolaPager.addOnPageChangeListener(this);

        // ad listener per il banner: se il caricamento fallisce il contenitore viene nascosto
        mAdListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdContainer.setVisibility(View.GONE);
            }
        };

        issue_selector_container = convertView.findViewById(R.id.issue_selector_container);

        // onPageScrolled refreshes the "N DI total" label on every scroll callback. onPageSelected
        // stores the new position and redraws the dots. The adapter's initItem runs only once the
        // pager settles to idle.
        ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                initNewsPagerInfo(position);
            }
            @Override
            public void onPageSelected(int position) {
                mSelectedNewsPosition = position;
                if (newsArguments == null)
                    newsArguments = new Bundle();
                // Stored in newsArguments; no other part of this code reads the key back.
                newsArguments.putInt("selected_position", position);
                updateNewsPaging();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    mNewsAdapter.initItem(mSelectedNewsPosition);
            }
        };
        mNewsPager.addOnPageChangeListener(mPagerListener);

        arguments = getArguments();

        ApplicationDS app = ApplicationDS.getInstance();

        try {
            // Each issue is stamped with its edition's newspaper description, edition description
            // and category before flattening, so it still carries them once the edition nesting is
            // gone. Editions or issue lists that are null or empty are skipped.
            List<NewsstandItem> itemsNotSorted = app.getEdicolaItems();
            items = new ArrayList<Issue>();
            if (itemsNotSorted != null && itemsNotSorted.size() > 0) {
                for (NewsstandItem item : itemsNotSorted) {
                    if (item.getEditions() != null && item.getEditions().size() > 0) {
                        for (int j = 0; j < item.getEditions().size(); j++) {
                            if (item.getEditions().get(j).getIssues() != null && item.getEditions().get(j).getIssues().size() > 0) {
                                for (Issue issue : item.getEditions().get(j).getIssues()) {
                                    issue.setNewspaperDescription(item.getEditions().get(j).getNewspaperDescription());
                                    issue.setEditionDescription(item.getEditions().get(j).getEditionDescription());
                                    issue.setEditionCategory(item.getEditions().get(j).getEditionCategory());
                                }
                                items.addAll(item.getEditions().get(j).getIssues());
                            }
                        }
                    }
                }
                // Sorts by the yyyyMMdd string parsed as a date, in descending order, so an issue
                // of a later day comes before an earlier one. A parse failure makes the pair
                // compare as equal (0) and leaves their relative order to the sort.
                Collections.sort(items, new Comparator<Issue>() {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                    public int compare(Issue lhs, Issue rhs) {
                        try {
                            Date date1 = f.parse(lhs.getIssue());
                            Date date2 = f.parse(rhs.getIssue());

                            return date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            return 0;
                        }
                    };
                });
            } else {
                items = new ArrayList<Issue>();
            }

            // Builds the day groups, pager adapter and selector. Any exception in this block is
            // only printed, which leaves the edition pager without an adapter.
            openEdition();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // News, ad and last-inserted strip are loaded even when the edition block above failed.
        loadNews();
        loadAdv();
        loadLastInserted();

        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((EdicolaContainer)getActivity()).visualizzaMenu();
        ((EdicolaContainer)getActivity()).refreshMenuButtons();

        // Reloads the banner on every resume: loadAdv creates a new AdView and replaces the
        // previous one in the container.
        loadAdv();
    }

    private void loadNews(){
        ApplicationDS app = ApplicationDS.getInstance();
        // With a non-empty list, the adapter receives the listener stored by setNewsClickListener
        // at this moment. A listener set later never reaches this adapter.
        itemsNews = app.getLastNewsItems();
        if (itemsNews != null && itemsNews.size() > 0) {
            try {
                mNewsAdapter = new NewsPagerAdapter(itemsNews, context);

                mNewsPager.setAdapter(mNewsAdapter);

                mNewsAdapter.setNewsClickListener(onNewsClickListener);
                mEdicolaPager.setCurrentItem(0);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Draws the dot indicator; here itemsNews is known to be non-empty.
            updateNewsPaging();
        } else {
            // Null or empty news hides the pager and shows the placeholder text, and no dots are
            // drawn.
            mNewsPager.setVisibility(View.GONE);
            noNewsText.setVisibility(View.VISIBLE);
        }
    }

    private void loadLastInserted(){
        ApplicationDS app = ApplicationDS.getInstance();
        lastInsertedItems = app.getLastInsertsItems();

        if (lastInsertedItems != null && lastInsertedItems.size() > 0) {
            // The strip is cleared first, so repeated calls rebuild it rather than append to it.
            mLastIntertsContainer.removeAllViews();

            noInsertsText.setVisibility(View.GONE);

            // riordinamento di tutte le uscite
            List<Issue> sortedIssues = new ArrayList<>();
            // Copies the newspaper, edition code and description from each edition onto its
            // issues; the click handler below needs the first two to open the issue.
            for (NewsstandItem item : lastInsertedItems) {
                for (int j = 0; j < item.getEditions().size(); j++) {
                    Edition edition = item.getEditions().get(j);
                    for (Issue issue : item.getEditions().get(j).getIssues()) {
                        issue.setNewspaperDescription(edition.getNewspaperDescription());
                        issue.setNewspaper(edition.getNewspaper());
                        issue.setEdition(edition.getEdition());
                        sortedIssues.add(issue);
                    }
                }
            }

            // Same newest-first ordering as the main list, with a parse failure treated as equal.
            final SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            Collections.sort(sortedIssues, new Comparator<Issue>() {
                @Override
                public int compare(Issue o1, Issue o2) {
                    try {
                        Date date1 = f.parse(o1.getIssue());
                        Date date2 = f.parse(o2.getIssue());

                        return date2.compareTo(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return 0;
                    }
                };
            });

            for (final Issue issue : sortedIssues) {
                View insertLayout = LayoutInflater.from(context).inflate(R.layout.fragment_last_insert_item, null);
                TextView insertTitle = insertLayout.findViewById(R.id.insert_title);
                TextView insertDate = insertLayout.findViewById(R.id.insert_date);
                insertTitle.setText(issue.getIssueDetails());
                insertDate.setText(issue.getIssueDescription());

                ImageView insertImg = insertLayout.findViewById(R.id.insert_image);

                String imgUrl = Params.getDeployUrl();
                // Converts the density scale to dpi. For example, 2.0 × 160 = 320 reaches
                // DENSITY_XHIGH and picks the 2x cover, while 1.5 gives 240 and picks the normal
                // cover.
                float density = context.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT;
                if(density>=DisplayMetrics.DENSITY_XHIGH)
                    imgUrl += issue.getCoverHigh2x();
                else
                    imgUrl += issue.getCoverHigh();
                // Crops to the view's bounds first and then rounds the corners with a 12-pixel
                // radius.
                RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(12));

                // Sends the app package name as User-Agent and lets Glide cache the image on disk.
                GlideUrl glideUrl = new GlideUrl(imgUrl, new LazyHeaders.Builder().addHeader("User-Agent", context.getPackageName()).build());
                Glide.with(context).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL).apply(requestOptions).into(insertImg);

                // gestione del click sull'uscita
                insertLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plays a fade-in on the tapped item, then asks the host activity to open
                        // that issue, passing the newspaper, edition, day string, reference time,
                        // description and 0.
                        Animation fadeIn = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
                        v.startAnimation(fadeIn);
                        ((EdicolaContainer) v.getContext()).apriIssue (issue.getNewspaper(), issue.getEdition(), issue.getIssue(), issue.getReferenceDttm(), issue.getIssueDescription(), 0);
                    }
                });
                mLastIntertsContainer.addView(insertLayout);
            }
            // After the loop, the container has no children only when the editions held no issues
            // at all.
            if (mLastIntertsContainer.getChildCount() == 0) {
                mLastIntertsContainer.setVisibility(View.GONE);
                noInsertsText.setVisibility(View.VISIBLE);
            }
        } else {
            mLastIntertsContainer.setVisibility(View.GONE);
            noInsertsText.setVisibility(View.VISIBLE);
        }
    }

    private void updateNewsPaging (){
        // Rebuilds the indicator from scratch. Only positions within 5 of the selected one get a
        // dot. The selected dot is size 3 in the theme colour; the others are grey and shrink by
        // distance, floored at 1. For example, with selection 4: index 4 gets size 3, indexes 3
        // and 5 get size 2, and indexes 0–2 and 6–9 get size 1, since 3−4 = −1 is raised to 1.
        // Index 10 and beyond get no dot.
        LinearLayout ultime_news_indicator_container = convertView.findViewById(R.id.ultime_news_indicator_container);
        ultime_news_indicator_container.removeAllViews();
        for (int i=0; i<itemsNews.size();i++){
            // rende visible solo l'intorno
            if (Math.abs(i-mSelectedNewsPosition)<=5) {
                ImageView im = new ImageView(context);

                int color, size = 3;
                if(i==mSelectedNewsPosition)
                    color = ContextCompat.getColor(context, R.color.colorTheme);
                else {
                    color = ContextCompat.getColor(context, R.color.selectorGrey);
                    size = 3-Math.abs(i-mSelectedNewsPosition);
                    if(size<1)
                        size=1;
                }

                // The size is in dp; generateDrawableNews turns it into pixels and draws a circle
                // of twice that diameter.
                im.setImageDrawable(generateDrawableNews(size, color));
                im.setPadding(5,0,5,0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ultime_news_indicator_container.addView(im, lp);
            }

        }

    }

    private void loadAdv() {
        // Uses the configured newsstand ad id when present; otherwise it asks Utility for the
        // "edicola" unit id.
        AdsConfig adsConfig = ApplicationDS.getInstance().getAdsConfiguration();
        String adId= null;


        if (adsConfig != null && adsConfig.getIdEdicola() != null)
            adId = adsConfig.getIdEdicola();
        else
            adId = Utility.getAdUnitId(getContext(), "edicola");

        // Without an attached activity, no AdView is built and the container is hidden.
        if (getActivity() != null) {

            mAdContainer.setVisibility(View.VISIBLE);
            mBannerAdView = new AdView(getActivity());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // RelativeLayout.TRUE turns these verb-only rules on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mBannerAdView.setLayoutParams(params);
            mBannerAdView.setId(View.generateViewId());

            // Normal screens get the standard banner size; other screens get a 728×90 ad size.
            if(Utility.isNormalScreen(getActivity()))
                mBannerAdView.setAdSize(AdSize.BANNER);
            else
                mBannerAdView.setAdSize(new AdSize(728, 90));

            // Id pubblicità
            mBannerAdView.setAdUnitId(adId);

            // The shared listener hides the container when the ad fails to load.
            mBannerAdView.setAdListener(mAdListener);
            mAdContainer.removeAllViews();
            mAdContainer.addView(mBannerAdView);
            // An id of "not-set" or an empty id hides the container, but the AdView is still
            // attached and loadAd below is still called.
            if(adId.equals("not-set") || adId.isEmpty())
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
     * Takes the pager's current page as the starting selection (0 on the first build), then builds
     * the groups and the selector. An IndexOutOfBoundsException from that work is only printed.
     */
    private void openEdition(){
        try {

            if(mEdicolaPager!=null)
                mSelectedPosition = mEdicolaPager.getCurrentItem();
            initIssueSelector();

        } catch (IndexOutOfBoundsException ioobe) {
            ioobe.printStackTrace();
        }
    }

    /**
     * Looks for the first day group whose first issue has the day string mSelectedDay. It moves
     * both mSelectedPosition and the pager there. With no match, both stay unchanged.
     */
    private void selectDay (){
        if (items==null)
            return;
        int positionOfSelectedIssue;
        for (List<Issue> singleIssue : itemsFinal) {
            if (singleIssue.get(0).getIssue().equals(mSelectedDay)) {
                positionOfSelectedIssue = itemsFinal.indexOf(singleIssue);
                mSelectedPosition = positionOfSelectedIssue;
                mEdicolaPager.setCurrentItem(positionOfSelectedIssue);
                break;
            }
        }
    }



    @SuppressWarnings("deprecation")
    private Drawable generateDrawableNews(int size, int color) {

        // Converts dp to pixels. For example, size 3 at density 2.0 gives 6, so the bitmap is
        // 12×12. A result of 0 is raised to 1, which keeps the bitmap width and height above zero,
        // as Bitmap.createBitmap requires.
        int dp = (int)(size*context.getResources().getDisplayMetrics().density);
        if(dp==0)
            dp = 1;

        ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.setIntrinsicHeight(dp*2);
        mDrawable.setIntrinsicWidth(dp*2);
        mDrawable.getPaint().setColor(color);

        // We have to create a bitmap from the drawable to make sure that
        // it will be drawn in the new layer type
        Bitmap bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),
                mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // The oval is drawn once into an ARGB bitmap that exactly fits its intrinsic size, and the
        // result is wrapped as a BitmapDrawable.
        Canvas canvas = new Canvas(bitmap);
        mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mDrawable.draw(canvas);

        return new BitmapDrawable(getResources(), bitmap);
    }

    private void initIssueSelector (){

        // With no issue, no adapter, day groups or selector are built, and itemsFinal stays null.
        if(items.size()==0){
            return;
        }

        issue_selector_container.removeAllViews();


        // di default viene filtrato per 30 giorni
        int alDay = 0;
        // Collects the distinct day strings in newest-first order. When the 30th new day appears,
        // alDay is set to that issue's index + 1. The cut therefore falls right after the first
        // issue of the 30th day, and any further issues of that day are dropped.
        ArrayList<String> itemsByDay = new ArrayList<String>();;

        for (Issue issue : items) {
            boolean isNewDay = true;
            for (String day : itemsByDay) {
                if(day.equals(issue.getIssue())){
                    isNewDay = false;
                    break;
                }
            }
            if(isNewDay){
                itemsByDay.add(issue.getIssue());

                // raggiungimento di 30 giorni
                if(itemsByDay.size()==30){
                    alDay = items.indexOf(issue) + 1;
                    break;
                }
            }
        }

        List<Issue> nextIssues = new ArrayList<>();
        // alDay stays 0 when there are fewer than 30 days, so the whole list is kept. It is also
        // kept whole when the cut equals the list size.
        if(alDay != 0 && items.size()>alDay)
            for (int i=0; i<alDay; i++) {
                nextIssues.add(items.get(i));
            }
        else
            nextIssues.addAll(items);

        items = nextIssues;

        // Groups consecutive issues with the same day string, compared ignoring case. Same-day
        // issues that are not adjacent after sorting end up in separate groups.
        List<List<Issue>> nextItemsFinal = new ArrayList<List<Issue>>();
        if (items.size()>0){
            String nextDate = items.get(0).getIssue();
            List<Issue> itemsSingleDay = new ArrayList<Issue>();

            for (Issue singleItem : items) {
                if(singleItem.getIssue().equalsIgnoreCase(nextDate)) {
                    itemsSingleDay.add(singleItem);
                } else {
                    nextItemsFinal.add(itemsSingleDay);
                    itemsSingleDay = new ArrayList<Issue>();
                    itemsSingleDay.add(singleItem);
                    nextDate = singleItem.getIssue();
                }
            }
            if (itemsSingleDay.size()>0)
                nextItemsFinal.add(itemsSingleDay);

        }
        itemsFinal = nextItemsFinal;

        // viene selezionata la prima giornata valida
        if(itemsFinal.size()>0){
            // Selects the newest day. selectDay runs before the adapter exists, so only the
            // mSelectedPosition it sets carries over into the setCurrentItem call after
            // setAdapter.
            mSelectedDay = itemsFinal.get(0).get(0).getIssue();
            selectDay();
        }

        // The adapter gets the same list object that itemsFinal now refers to, so page indexes and
        // itemsFinal indexes match.
        mEdicolaAdapter = new SEdicolaPagerAdapter(nextItemsFinal, context);
        mEdicolaPager.setAdapter(mEdicolaAdapter);
        mEdicolaPager.setPageMargin(60);
        mEdicolaPager.setPadding(0, 0, 0, 0);

        mEdicolaPager.setCurrentItem (mSelectedPosition);

        // Costruzione selector
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        ArrayList<LinearLayout> listLayout = new ArrayList<LinearLayout>();
        DateFormatSymbols dfs = new DateFormatSymbols();
        // One chip per collected day, tagged with its yyyyMMdd string. The month name comes from
        // the default-locale DateFormatSymbols, shown as its first letter uppercased plus the next
        // two letters, e.g. "march" becomes "Mar". The day number comes from the deprecated Date
        // getters.
        for (String day : itemsByDay) {
            try {
                Date d = dateFormat.parse(day);
                String monthName = dfs.getMonths()[d.getMonth()];
                int dayNum = d.getDate();

                LinearLayout issue_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_edicola_selector_item, null);
                issue_layout.setTag(day);
                TextView issue_month = issue_layout.findViewById(R.id.issue_selector_month);
                TextView issue_day = issue_layout.findViewById(R.id.issue_selector_day);
                issue_month.setText(monthName.substring(0, 1).toUpperCase()+monthName.substring(1, 3));
                issue_day.setText(String.valueOf(dayNum));

                // startsWith on two strings of the same yyyyMMdd format is true only when they are
                // equal, so only the chosen day is highlighted.
                if(day.startsWith(mSelectedDay)) {
                    issue_day.setBackground(context.getResources().getDrawable(R.drawable.bg_selected_issue));
                    issue_day.setTextColor(Color.WHITE);
                } else {
                    issue_day.setBackgroundColor(Color.TRANSPARENT);
                    issue_day.setTextColor(Color.BLACK);
                }

                // A tap sets the chip's day and moves the pager through selectDay. The chip
                // highlight is then updated through onPageSelected → selectPage →
                // setSelectedIssue, not here.
                issue_layout.setOnClickListener(v -> {
                    mSelectedDay = (String) v.getTag();
                    selectDay();
                });

                listLayout.add(issue_layout);
                issue_selector_container.addView(issue_layout);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        mLayouts = listLayout;
    }

    /**
     * When the edition pager comes to rest, the adapter's initItem is applied to the remembered
     * page.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mEdicolaAdapter.initItem(mSelectedPosition);
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }
    /**
     * Records the new page in the arguments bundle, moves the selector highlight, and updates
     * mSelectedDay and mSelectedPosition, so a later selectDay or rebuild starts from this page.
     * Every group is non-empty, so get(0) is valid.
     */
    private void selectPage(int position) {
        if (arguments == null)
            arguments = new Bundle();
        arguments.putInt("selected_position", position);

        setSelectedIssue(itemsFinal.get(position).get(0).getIssue());

        mSelectedDay = itemsFinal.get(position).get(0).getIssue();

        mSelectedPosition = position;

    }

    private void setSelectedIssue(String day){
        // Uses the no-argument Fragment.getView(), not the three-argument getView above, to find
        // the selector's scroll view. The loop compares each chip's tag with the day ignoring
        // case, scrolls to the matching chip's left edge and highlights it, and resets every other
        // chip to transparent with black text.
        HorizontalScrollView scroll = getView().findViewById(R.id.issue_selector_scroll);
        for (int i = 0; i < issue_selector_container.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout)issue_selector_container.getChildAt(i);
            TextView day_issue_view = layout.findViewById(R.id.issue_selector_day);
            if(layout.getTag().toString().equalsIgnoreCase(day)) {
                scroll.smoothScrollTo(layout.getLeft(), 0);
                day_issue_view.setBackground(context.getResources().getDrawable(R.drawable.bg_selected_issue));
                day_issue_view.setTextColor(Color.WHITE);
            }
            else {
                day_issue_view.setBackgroundColor(Color.TRANSPARENT);
                day_issue_view.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Shows a 1-based position over the total, e.g. position 0 of 12 news items reads "1 DI 12".
     */
    private void initNewsPagerInfo (int position){
        ((TextView)convertView.findViewById(R.id.ultime_notizie_paging)).setText((position+1)+" DI "+itemsNews.size());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only stores the listener. loadNews hands it to the news adapter, so it takes effect only
     * when set before the view is created.
     */
    public void setNewsClickListener (Edicola.onNewsClickListener listener){
        onNewsClickListener = listener;
    }


}
