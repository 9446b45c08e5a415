/*
 * Builds one ViewPager page per news item, showing an HTML-stripped title and a center-cropped,
 * rounded image. instantiateItem inflates a page, stores its views in a TagHolder set as the view
 * tag, and records the page in mViews by position. It then calls initItem, which looks the page up
 * again and starts the Glide load. destroyItem drops the entry and detaches the view.
 * getItemPosition always returns POSITION_NONE, so notifyDataSetChanged, reached through
 * setCurrentNewsIndex with changeImage true, makes the pager rebuild every page it holds. A page
 * click forwards the item's link to the listener set with setNewsClickListener, which must be set
 * before any page is clicked.
 */
package it.taldalor.edicola.newspager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.valvatec.rest.Params;
import it.valvatec.rest.model.news.NewsData;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.Edicola;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter {
    private Edicola.onNewsClickListener onNewsClickListener;
    private final List<NewsData> mItems;
    /**
     * Maps positions to live pages, filled in instantiateItem and cleared in destroyItem; initItem
     * can only reach pages present here.
     */
    private final SparseArray<View> mViews;
    private final Context context;
    private static final String TAG = "NewsPagerAdapter";
    /**
     * Only stored and returned by this class; it has no effect on which page is built or shown.
     */
    private int currentNewsIndex = 0;

    public NewsPagerAdapter(List<NewsData> mItems, Context context) {
        this.context = context;
        this.mItems = mItems;
        mViews = new SparseArray<>();
    }

    public int getCurrentNewsIndex() {
        return currentNewsIndex;
    }

    public void setCurrentNewsIndex(int currentNewsIndex, boolean changeImage) {
        this.currentNewsIndex = currentNewsIndex;
        if (changeImage)
            this.notifyDataSetChanged();
    }

    public void setNewsClickListener(Edicola.onNewsClickListener listener) {
        this.onNewsClickListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent, so the page is attached to the container explicitly further
        // down.
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_edicola_news_pager_item, null);

        TagHolder tagHolder = new TagHolder();

        tagHolder.image_cover = view.findViewById(R.id.ultime_notizie_item_image);
        tagHolder.text_title = view.findViewById(R.id.ultime_notizie_item_title);
        tagHolder.progressBarNews = view.findViewById(R.id.progress_bar_news);
        tagHolder.progressBarNews.setVisibility(View.GONE);

        view.setTag(tagHolder);

        // With an empty list the page is returned without being added to the container or to
        // mViews.
        final NewsData item = mItems.size() > 0 ? mItems.get(position) : null;

        if (item == null)
            return view;

        // This URL carries the Params.getDeployUrl() prefix and is kept only in the holder's url;
        // initItem builds its own URL from the raw imageUrl.
        String imageUrl = item.enclosures != null &&
                item.enclosures.attributes != null &&
                item.enclosures.attributes.imageUrl != null ? Params.getDeployUrl() + item.enclosures.attributes.imageUrl : "";

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only ActivityNotFoundException is handled: it is reported to Crashlytics and
                // logged, with the link used when the exception has no message.
                try {
                    onNewsClickListener.onNewsClick(item.link);
                } catch (ActivityNotFoundException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(TAG, ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : "ActivityNotFound: + " + item.link);
                }
            }
        });

        // Fallback text when the item has no title, for example "TITOLO - 3" for the page at
        // position 3.
        String title = "TITOLO - " + position;

        if (item.title != null) {
            // API 24 and above call the framework method that takes a flags argument; older
            // versions go through HtmlCompat, and toString keeps only the text.
            title = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY).toString() :
                    HtmlCompat.fromHtml(item.title, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        }

        tagHolder.text_title.setText(title);
        tagHolder.url = imageUrl;

        container.addView(view);

        // Must happen before initItem, which looks the page up by position in mViews.
        mViews.put(position, view);

        initItem(position);

        return view;
    }

    /**
     * Walks the chain item, enclosures, attributes, imageUrl and returns null at the first missing
     * link, logging which one; it returns a value only when the URL is non-empty.
     */
    private String getImageUrl(NewsData item) {
        if (item == null) {
            Log.e(TAG, "NewsData is empty");
            return null;
        }

        if (item.enclosures == null) {
            Log.e(TAG, "NewsData.enclosures are empty");
            return null;
        }

        if (item.enclosures.attributes == null) {
            Log.e(TAG, "NewsData.enclosures.attributes are empty");
            return null;
        }

        if (item.enclosures.attributes.imageUrl == null || item.enclosures.attributes.imageUrl.isEmpty()) {
            Log.e(TAG, "NewsData.enclosures.attributes.imageUrl is empty");
            return null;
        }

        return item.enclosures.attributes.imageUrl;
    }

    /**
     * Does nothing when no live page is registered for the position, for example after destroyItem
     * has removed it.
     */
    public void initItem(final int position) {
        View view = mViews.get(position);
        NewsData item = mItems.get(position);

        if (view != null) {
            TagHolder holder = (TagHolder) view.getTag();

            String url = "";
            if (item != null && item.enclosures != null &&
                item.enclosures.attributes != null &&
                item.enclosures.attributes.imageUrl != null)
                url += item.enclosures.attributes.imageUrl;

            // RoundedCorners takes its radius in pixels, so the rounding looks smaller on denser
            // screens.
            RequestOptions options = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(12));

            if (!url.isEmpty()) {
                // Sends the app's package name as the User-Agent for the image request.
                GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                        .addHeader("User-Agent", context.getPackageName())
                        .build());

                Glide.with(holder.image_cover.getContext())
                        .load(glideUrl)
                        .placeholder(R.drawable.latest_news_placeholder)
                        .error(R.drawable.latest_news_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(options)
                        .into(holder.image_cover);
            } else {
                // Items without an image URL still get the placeholder with the same crop and
                // rounding, so pages look alike.
                Glide.with(holder.image_cover.getContext())
                        .load(R.drawable.latest_news_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(options)
                        .into(holder.image_cover);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;

        if (mViews != null && mViews.get(position) != null) {
            // Removing the entry means a later initItem call for this position finds no view and
            // is ignored.
            mViews.remove(position);
        }
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Always returning POSITION_NONE makes the pager destroy and recreate every page on
        // notifyDataSetChanged, so images and titles reload.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned from instantiateItem.
        return view == object;
    }

    /**
     * Attached as each page's view tag so initItem can reach the image view without searching the
     * layout again.
     */
    private class TagHolder {
        private ImageView image_cover;
        private TextView text_title;
        private ProgressBar progressBarNews;
        private String url;
    }
}
