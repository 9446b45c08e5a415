/*
 * Renders one sharp patch per shown page on a background thread, started by the constructor. The
 * scale and the visible rects are read from the surface once. Each page is rendered with a fresh
 * PDFUtility, and every non-null patch is handed back with the rect it was cut for. A patch
 * rendered while the zoom changed is recycled, so only patches that match the current scale reach
 * the surface; a redraw is requested at the end either way.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import it.taldalor.utility.APDFUtility;
import it.taldalor.utility.PDFUtility;

/**
 * Renders from the page PDFs a sharp patch of the visible part of each page of a zoomed surface,
 * at the surface's scale, and hands it to the surface, which draws it over the low-resolution
 * bitmap.
 */
public class FlipperThreadPatch extends Thread {

    private final FlipperSurface surface;

    public FlipperThreadPatch(FlipperSurface surface) {
        this.surface = surface;
        start();
    }

    @Override
    public void run() {
        APDFUtility pdfUtility = new PDFUtility();
        // The scale is captured once, so both pages are rendered at the same scale, and render
        // compares against it to spot a zoom change.
        float scale = surface.getScale();

        // The rect is copied, so the rect handed to setPatch_bitmap1 is the one that was rendered,
        // even if the surface moves its own rect meanwhile.
        Rect visible1 = new Rect(surface.getVisible_rect1());
        Bitmap patch1 = render(pdfUtility, 1, visible1, scale);
        if (patch1 != null)
            surface.setPatch_bitmap1(patch1, visible1);

        if (!surface.isSinglePage()) {
            Rect visible2 = new Rect(surface.getVisible_rect2());
            Bitmap patch2 = render(pdfUtility, 2, visible2, scale);
            if (patch2 != null)
                surface.setPatch_bitmap2(patch2, visible2);
        }

        // postInvalidate rather than invalidate, because this runs off the UI thread; it is called
        // even when no patch was set.
        surface.postInvalidate();
    }

    /**
     * The patch of the visible rect of page 1 or 2, or null when nothing of it shows, the thread
     * was interrupted or the zoom changed meanwhile.
     */
    private Bitmap render(APDFUtility pdfUtility, int which, Rect visible, float scale) {
        if (isInterrupted() || visible.isEmpty())
            return null;
        Rect pageRect = new Rect(which == 1 ? surface.getPage_rect1() : surface.getPage_rect2());
        Rect patch = new Rect(visible);
        // The visible rect is in surface coordinates, and this makes it relative to the page: with
        // the page at (100,50), visible (150,80,400,300) becomes the patch (50,30,300,250).
        patch.offset(-pageRect.left, -pageRect.top);
        Bitmap bitmap;
        try {
            bitmap = which == 1
                    ? pdfUtility.getPatch(surface.getPage1(), surface.getPathPDF1(), pageRect, patch, scale)
                    : pdfUtility.getPatch(surface.getPage2(), surface.getPathPDF2(), pageRect, patch, scale);
        } catch (OutOfMemoryError e) {
            // Out of memory gives no patch for this page, but the caller still tries the other
            // page.
            return null;
        }
        // A patch that finished after an interrupt or a zoom change is recycled at once, freeing
        // its pixels, and is never handed to the surface.
        if (bitmap != null && (isInterrupted() || surface.getScale() != scale)) {
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }
}
