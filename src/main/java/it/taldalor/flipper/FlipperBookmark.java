/*
 * Keeps no state of its own. Callers hold the Bookmark returned by toggleBookmark and pass it back
 * on the next toggle. toggleBookmark writes or deletes the database row using the adapter's
 * primary surface, and notifyBookmarkChange pushes the result to the surfaces already built.
 * loadBookmarkPosition and pageIsBookmark convert between the stored 1-based page string and pager
 * or 0-based page positions.
 */
package it.taldalor.flipper;

import android.content.res.Configuration;
import android.view.View;

import it.db.ConfigurationDB;
import it.db.models.Bookmark;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;

/**
 * The one bookmark of an issue, kept in ConfigurationDB's bookmark table. Its page is the 1-based
 * page (real position + 1) shown first on the surface where it was set.
 */
public class FlipperBookmark {

    /**
     * Removes the bookmark when there is one, otherwise bookmarks the current page.
     *
     * @return the new bookmark, or null when it was removed
     */
    public static Bookmark toggleBookmark(ConfigurationDB configurationDB, Timone timone, Bookmark bookmark, FlipperAdapter adapter) {
        // A non-null bookmark always means delete, whatever page is shown now; the caller must
        // drop its reference, since null comes back.
        if (bookmark != null) {
            configurationDB.deleteBookmark(bookmark);
            return null;
        }
        FlipperSurface surface = adapter.getCurrent_surface();
        // No primary surface yet, or it was just destroyed: nothing is saved and null is returned,
        // as after a delete.
        if (surface == null) {
            return null;
        }
        Bookmark newBookmark = new Bookmark();
        newBookmark.setNewspaper(timone.getNewspaper().getCode());
        newBookmark.setEdition(timone.getEdition().getCode());
        newBookmark.setIssue(timone.getIssue().getCode());
        newBookmark.setPage(String.valueOf(surface.getRealPosition() + 1));
        configurationDB.insertBookmark(newBookmark);
        return newBookmark;
    }

    /**
     * Shows or hides the ribbon on the surfaces the pager holds.
     */
    public static void notifyBookmarkChange(FlipperPager pager, Bookmark bookmark) {
        // Only current children of the pager are updated; surfaces built later get the bookmark
        // from FlipperAdapter.setBookmark.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof FlipperSurface) {
                ((FlipperSurface) child).updateBookmark(bookmark);
            }
        }
    }

    /**
     * Pager position of the bookmarked page, as Flipper.getPositionFromRealPage.
     */
    public static int loadBookmarkPosition(Bookmark bookmark, int orientation) {
        int position = Integer.parseInt(bookmark.getPage()) - 1;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example, landscape: page "5" gives position 4, even so kept, halved to 2, which
            // holds real pages 3 and 4. Page "2" gives 1, odd so 2, halved to 1 (real pages 1 and
            // 2). In portrait, "5" stays 4.
            if (position % 2 == 1)
                position = position + 1;

            position = position / 2;
        }
        return position;
    }

    public static boolean pageIsBookmark(Bookmark bookmark, int realPosition) {
        // Compared as strings, so the page must be stored exactly as toggleBookmark writes it; a
        // null bookmark matches no page.
        return bookmark != null && String.valueOf(realPosition + 1).equals(bookmark.getPage());
    }
}
