/*
 * Draws the bookmark ribbon near the top-right corner of the page area when FlipperSurface reports
 * a bookmark. It is called from FlipperSurface.onDraw while the zoom transform is active, so the
 * ribbon zooms with the page. The ribbon image is decoded once and cached in a static field shared
 * by every surface.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import it.taldalor.sfogliatore.R;

public class FlipperSurfaceBookmark {

    private static Bitmap bookmark_bitmap;
    private Rect bookmark_rect;

    /**
     * getDimension returns pixels. With an image right edge of 1080, width 40 and margin 10, the
     * ribbon spans x 1030 to 1070 and starts 15 px above the image top (15 × MIN_ZOOM).
     */
    private static Rect getBookmark_rect(FlipperSurface flipperSurface, Rect imageRect) {

        int height = (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_height);
        int width = (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_width);

        int margin = (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_margin);

        int left = imageRect.right - width - margin;
        int top = imageRect.top - ((int) (15.0 * FlipperSurface.MIN_ZOOM));
        int right = imageRect.right - margin;
        int bottom = imageRect.top + height - ((int) (15.0 * FlipperSurface.MIN_ZOOM));

        return new Rect(left, top, right, bottom);
    }

    private static Bitmap getBookmarkBitmap(FlipperSurface flipperSurface) {
        if (bookmark_bitmap == null) {
            bookmark_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.bookmark_pg);
        }
        return bookmark_bitmap;
    }

    public static void draw(FlipperSurface flipperSurface, Canvas canvas) {
        if (flipperSurface.isHasBookmark() && flipperSurface.getPage_rect_total() != null) {
            Rect imageRect = flipperSurface.getPage_rect_total();
            canvas.drawBitmap(getBookmarkBitmap(flipperSurface), null, getBookmark_rect(flipperSurface, imageRect), FlipperSurface.getBitmap_paint());
        }
    }
}
