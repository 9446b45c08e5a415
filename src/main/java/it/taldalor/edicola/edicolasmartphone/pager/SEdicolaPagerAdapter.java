/*
 * Shows one page per group of issues, where each page holds its own nested ViewPager backed by a
 * new SEdicolaInnerPagerAdapter for that group. Pages are tracked in mViews by position, in the
 * same way as the inner adapter: stored on creation and removed on destroy. The side padding of
 * each inner pager depends on whether its group has more than one issue.
 */
package it.taldalor.edicola.edicolasmartphone.pager;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.valvatec.rest.model.edicola.Issue;
import it.taldalor.edicola.R;
import it.taldalor.utility.Utility;

import java.util.List;

public class SEdicolaPagerAdapter extends PagerAdapter {

    private static final String TAG = SEdicolaPagerAdapter.class.getSimpleName();

    private List<List<Issue>> mItems;
    private SparseArray<View> mViews;
    private Context mContext;
    private SEdicolaInnerPagerAdapter mInnerAdapter;
    private float density;

    public SEdicolaPagerAdapter(List<List<Issue>> items, Context context) {
        mItems = items;
        mViews = new SparseArray<>();
        mContext = context;
        density = mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position) {
        View v = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_edicola_inner_pager_item, null);

        TagHolder tagHolder = new TagHolder();
        tagHolder.innerPager = v.findViewById(R.id.edicola_inner_pager);
        // Each outer page gets a new inner adapter over its own sub-list. The inner adapter reads
        // screen density from mContext.
        SEdicolaInnerPagerAdapter innerAdapter = new SEdicolaInnerPagerAdapter(mItems.get(position), mContext);
        tagHolder.innerPager.setAdapter(innerAdapter);
        tagHolder.innerPager.setCurrentItem(0);

        // Turning off padding clipping lets neighbouring inner pages draw inside the side padding.
        // Together with the inner adapter's 0.87 page width, this shows part of the next cover.
        tagHolder.innerPager.setClipToPadding(false);

        // Groups with several issues get 10dp on each side, converted through Utility.dpToPx. A
        // single-issue group gets a raw 60 pixels, which is not density-scaled: at density 3.0
        // that is only 20dp.
        if(mItems.get(position).size() > 1) {
            int px10 = Utility.dpToPx(10);
            tagHolder.innerPager.setPadding(px10, 0, px10, 0);
        } else {
            tagHolder.innerPager.setPadding(60, 0, 60, 0);
        }
        v.setTag(tagHolder);

        // The page must be in mViews before initItem runs, matching the inner adapter's order.
        mViews.put(position, v);
        initItem(position);
        container.addView(v);

        return v;
    }

    public void initItem(int position){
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
        return view == o;
    }

    private class TagHolder {
        private ViewPager innerPager;
    }
}
