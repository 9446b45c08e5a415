/*
 * Backs a ViewPager in which each page is a horizontally scrolling row of issue cards, with one
 * page for each inner list of Issue objects. instantiateItem inflates the row, fills each card's
 * description and details text, and sends a tap on the cover to the hosting EdicolaContainer. It
 * then records the page in mViews by position and calls initItem, which reads that view back to
 * load the covers with Glide. destroyItem drops the page from mViews and from the container, so
 * initItem only works for pages that are currently instantiated.
 */
package it.taldalor.edicola.edicola.pager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import it.valvatec.rest.Params;
import it.valvatec.rest.model.edicola.Issue;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.Utility;

import java.util.List;

public class EdicolaPagerAdapter extends PagerAdapter {

    private static final String TAG = EdicolaPagerAdapter.class.getSimpleName();

    /**
     * The outer index is the page position; the inner order matches the order in which cards are
     * added to that page's row, which initItem relies on.
     */
    private List<List<Issue>> mItems;
    /**
     * Holds the currently attached pages by position; instantiateItem fills it and destroyItem
     * clears it.
     */
    private SparseArray<View> mViews;
    private Context mContext;
    /**
     * The screen's density scale factor, such as 2.0 on an xhdpi screen, read once and used to
     * pick the cover size.
     */
    private float density;


    public EdicolaPagerAdapter(List<List<Issue>> list, Context context) {
        this.mItems = list;
        this.mViews = new SparseArray<>();
        this.mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
    }

    @Override
    public int getCount() {
        // One page per inner list, so three lists give three pages however many issues each holds.
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LayoutInflater mInflater = LayoutInflater.from(container.getContext());
        // Inflated with no parent, so in portrait the layout params are set explicitly below.
        HorizontalScrollView edicola_view = (HorizontalScrollView) mInflater.inflate(R.layout.edicola_tablet_scrollview, null);
        LinearLayout scrollView = edicola_view.findViewById(R.id.edicola_pager_scrollview);

        if(!Utility.isLandscape(mContext)){
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // The width is the screen width in pixels, so the page spans the whole screen.
            edicola_view.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,FrameLayout.LayoutParams.WRAP_CONTENT));
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,FrameLayout.LayoutParams.WRAP_CONTENT));
            // Centers the cards when the row is narrower than the screen.
            scrollView.setGravity(Gravity.CENTER);
        }


        scrollView.removeAllViews();
        RelativeLayout itemPager_view;

        for (final Issue issue : mItems.get(position)) {
            itemPager_view = (RelativeLayout) mInflater.inflate(R.layout.fragment_edicola_item_pager, null);
            TagHolder tag = new TagHolder();
            tag.img_cover = itemPager_view.findViewById(R.id.itempager_img_cover);
            tag.progressBarCover = itemPager_view.findViewById(R.id.progress_bar_cover);
            tag.description = itemPager_view.findViewById(R.id.description_issue);
            tag.newspaper = itemPager_view.findViewById(R.id.newspaper_name);

            String descriptionEdition = issue.getIssueDescription();
            String category = issue.getEditionCategory();
            // When a category is present it is prefixed, so category "Sport" and description
            // "Monday" become "Sport | Monday".
            if(category != null){
                descriptionEdition = category + " | " + descriptionEdition;
            }
            tag.description.setText(descriptionEdition);
            tag.newspaper.setText(issue.getIssueDetails());

            tag.img_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler casts the cover's context to EdicolaContainer and unboxes
                    // the issue's position with intValue before opening the issue.
                    Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
                    v.startAnimation(animation);
                    ((EdicolaContainer) v.getContext()).apriIssue(issue.getNewspaper(),issue.getEdition(),issue.getIssue(),issue.getReferenceDttm(),issue.getIssueDescription(),issue.getPosition().intValue());
                }
            });

            // The holder is stored on the card so that initItem can reach its views without
            // looking them up again.
            itemPager_view.setTag(tag);
            scrollView.addView(itemPager_view);
        }

        // This must come before initItem, which finds the page through mViews.
        mViews.put(position, edicola_view);
        initItem(position);

        // The same view is added and returned, which is what isViewFromObject compares.
        container.addView(edicola_view);
        return edicola_view;
    }

    /**
     * Requires the page at position to be present in mViews. Each child at index count is paired
     * with the issue at the same index of that page's list.
     */
    public void initItem(int position) {
        RelativeLayout line = null;
        HorizontalScrollView view_pager_item = (HorizontalScrollView) mViews.get(position);
        LinearLayout scrollView = view_pager_item.findViewById(R.id.edicola_pager_scrollview);
        GlideUrl glideUrl;
        int count=0;

        for(count=0; count < scrollView.getChildCount();  ++count){
            line = (RelativeLayout) scrollView.getChildAt(count);

            TagHolder tag = (TagHolder) line.getTag();
            Issue issue = mItems.get(position).get(count);
            // Cover paths are appended to the deploy base URL.
            String cover = Params.getDeployUrl();

            if (issue != null) {
                // xhdpi or denser screens get the 2x cover
                if (density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH) {
                    cover += issue.getCoverHigh2x();
                } else {
                    cover += issue.getCoverHigh();
                }
            }
            // Each request carries a fixed User-Agent header.
            glideUrl = new GlideUrl(cover,
                    new LazyHeaders.Builder().addHeader(
                            "User-Agent", "com.example.newsreader").build());

            // All four corners are rounded by 12 pixels.
            RequestOptions requestOptions = new RequestOptions()
                    .transforms(new GranularRoundedCorners(12, 12, 12, 12));
            // DiskCacheStrategy.ALL caches both the downloaded and the transformed image, so a
            // recreated page can reuse its covers from disk.
            Glide.with(tag.img_cover.getContext())
                    .load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(requestOptions)
                    .into(tag.img_cover);
        }
        // Resets the row so the first card is visible.
        view_pager_item.scrollTo(0,0);
    }

    /**
     * Holds the views of one card, looked up once when the card is inflated.
     */
    private class TagHolder {
        private ProgressBar progressBarCover;
        private ImageView img_cover;
        private TextView description;
        private TextView newspaper;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (mViews != null && mViews.get(position) != null) {
            mViews.remove(position);
        }
        // The view is removed from the container even when mViews no longer holds it.
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

}
