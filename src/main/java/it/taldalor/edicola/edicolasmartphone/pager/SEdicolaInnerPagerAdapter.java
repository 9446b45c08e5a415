/*
 * Shows one page per Issue in a ViewPager, each with the issue's description text, its details and
 * a cover image loaded with Glide. instantiateItem inflates the page, keeps its child views in a
 * TagHolder set as the view's tag, and stores the page in mViews under its position. It then calls
 * initItem, which reads the page back from mViews to start the cover download. destroyItem removes
 * the page from mViews and from the container. Tapping a cover passes the issue's fields to the
 * hosting EdicolaContainer activity.
 */
package it.taldalor.edicola.edicolasmartphone.pager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.util.List;

public class SEdicolaInnerPagerAdapter extends PagerAdapter {

    private static final String TAG = SEdicolaInnerPagerAdapter.class.getSimpleName();

    private List<Issue> mItems;
    private SparseArray<View> mViews;
    /**
     * Screen density scale factor, read once in the constructor; initItem uses it to choose
     * between the regular and the 2x cover.
     */
    private float density;

    private boolean isMultiItem() {
        return mItems.size() > 1;
    }

    public SEdicolaInnerPagerAdapter(List<Issue> items, Context context) {
        mItems = items;
        mViews = new SparseArray<>();
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public float getPageWidth(int position) {
        // With two or more issues each page takes 87% of the pager's width, so part of the next
        // cover shows at the edge. A single issue keeps the default full width.
        return isMultiItem() ? 0.87f : super.getPageWidth(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position) {
        View v = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_edicola_item_pager, null);
        final Issue issue = mItems.get(position);
        TagHolder tagHolder = new TagHolder();
        tagHolder.img_cover = v.findViewById(R.id.itempager_img_cover);
        tagHolder.progressBarCover = v.findViewById(R.id.progress_bar_cover);
        tagHolder.description = v.findViewById(R.id.description_issue);
        tagHolder.newspaper = v.findViewById(R.id.newspaper_name);
        String descriptionIssue =  issue.getIssueDescription();
        String descriptionEdition =  issue.getEditionCategory();
        // An edition category "X" with issue description "Y" gives "X | Y". A null category gives
        // "Y" alone.
        String description = descriptionEdition != null ? descriptionEdition + " | " + descriptionIssue : descriptionIssue;
        tagHolder.description.setText(description);
        tagHolder.newspaper.setText(issue.getIssueDetails());

        tagHolder.img_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
                // The cast requires the page's context to be an EdicolaContainer activity; any
                // other context throws ClassCastException here.
                EdicolaContainer activity = (EdicolaContainer) v.getContext();
                activity.apriIssue(issue.getNewspaper(), issue.getEdition(), issue.getIssue(), issue.getReferenceDttm(), issue.getIssueDescription(), issue.getPosition());


            }
        });



        v.setTag(tagHolder);

        // This must happen before initItem, because initItem finds the page through mViews and
        // does nothing if it is missing.
        mViews.put(position, v);
        initItem(position);
        container.addView(v);

        return v;
    }

    /**
     * Starts the cover load for a page already stored in mViews. mItems.get runs before the page
     * check, so the position must also be a valid index into mItems.
     */
    public void initItem(int position){
        View v = mViews.get(position);
        TagHolder tagHolder;
        final Issue issue = mItems.get(position);

        if(v != null) {
            tagHolder = (TagHolder) v.getTag();
            // If the issue is null, no cover path is added and Glide is asked for the bare deploy
            // URL.
            String urlCover = Params.getDeployUrl();
            if (issue != null) {
                // high-density screens (xhdpi and above) get the 2x cover
                if (density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH) {
                    // Density 2.0 gives 2.0 × 160 = 320, which reaches DENSITY_XHIGH and selects
                    // the 2x cover. Density 1.5 gives 240 and falls to the regular cover.
                    urlCover += issue.getCoverHigh2x();
                } else {
                    urlCover += issue.getCoverHigh();
                }
            }
            RequestOptions requestOptions = new RequestOptions();
            // Rounds all four corners of the cover with a radius of 12 pixels, which is not scaled
            // by density.
            requestOptions = requestOptions.transforms(new GranularRoundedCorners(12, 12, 12, 12));
            // Every cover request carries this fixed User-Agent header.
            GlideUrl glideUrl = new GlideUrl(urlCover, new LazyHeaders.Builder()
                    .addHeader("User-Agent", "com.example.newsstand")
                    .build()
            );
            Glide.with(tagHolder.img_cover.getContext())
                    .load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(requestOptions)
                    .into(tagHolder.img_cover);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View v = (View) object;

        if (mViews != null && mViews.get(position) != null) {
            mViews.remove(position);
        }

        container.removeView(v);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key object, so identity is the right
        // test.
        return view == o;
    }

    private class TagHolder {
        private ImageView img_cover;
        private ProgressBar progressBarCover;
        private TextView description;
        private TextView newspaper;
    }

}
