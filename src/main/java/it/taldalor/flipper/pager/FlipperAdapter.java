/*
 * Supplies the ViewPager with FlipperSurface views and records which one is primary, so
 * FlipperBookmark can act on the page being shown. getRealPosition and isSinglePage turn a pager
 * position into the first page index and page count each surface is built with. The orientation is
 * fixed at construction, so this adapter never changes its layout.
 */
package it.taldalor.flipper.pager;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import it.db.models.Bookmark;
import it.valvatec.rest.model.timone.Timone;

/**
 * One FlipperSurface per pager position. In portrait each position is one page. In landscape
 * position 0 is the first page alone, position k the pages 2k-1 and 2k (0-based), and a last
 * page without a partner stands alone.
 */
public class FlipperAdapter extends PagerAdapter {

    private final Timone timone;
    private final int orientation;
    /**
     * Handed to surfaces when they are built; changing it does not update surfaces that already
     * exist.
     */
    private Bookmark bookmark;
    /**
     * The surface ViewPager last marked as primary, or null before the first one and after it is
     * destroyed.
     */
    private FlipperSurface current_surface;

    public FlipperAdapter(Timone timone, int orientation) {
        this.timone = timone;
        this.orientation = orientation;
    }

    private boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    public FlipperSurface getCurrent_surface() {
        return current_surface;
    }

    /**
     * 0-based index of the first page shown at a pager position.
     */
    public int getRealPosition(int position) {
        if (!isLandscape() || position == 0)
            return position;
        // E.g. landscape position 3 gives 5, showing real pages 5 and 6.
        return position * 2 - 1;
    }

    public boolean isSinglePage(int realPosition, int position) {
        // With 6 pages in landscape, position 3 has realPosition 5, and 5 + 1 >= 6 makes it
        // single.
        return !isLandscape() || position == 0 || realPosition + 1 >= timone.getNpagine();
    }

    @Override
    public int getCount() {
        int pages = timone.getNpagine();
        // Zero pages gives zero positions rather than a lone cover position.
        if (!isLandscape() || pages == 0)
            return pages;
        // 7 pages give 4 positions: {0}, {1,2}, {3,4}, {5,6}. 6 pages also give 4, the last
        // holding page 5 alone.
        return pages / 2 + 1;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int realPosition = getRealPosition(position);
        FlipperSurface surface = new FlipperSurface(container.getContext(), timone, position, realPosition, isSinglePage(realPosition, position));
        // A surface built after a bookmark toggle still shows the right ribbon.
        surface.updateBookmark(bookmark);
        container.addView(surface);
        return surface;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        FlipperSurface surface = (FlipperSurface) object;
        surface.destroy();
        container.removeView(surface);
        // So nothing keeps using a destroyed surface; FlipperBookmark.toggleBookmark then saves
        // nothing.
        if (current_surface == surface)
            current_surface = null;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because instantiateItem always returns a FlipperSurface.
        current_surface = (FlipperSurface) object;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The surface is both the page view and its key object.
        return view == object;
    }
}
