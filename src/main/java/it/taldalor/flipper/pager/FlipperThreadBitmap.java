/*
 * Runs once per construction on its own thread. It fetches the page bitmaps through the surface,
 * stores each one it got, and records whether any needed page is still without a bitmap. It then
 * posts a relayout and redraw to the UI thread. The surface is the only shared state, and
 * errorCompleted is the only result another thread reads.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;

/**
 * Loads the low-resolution bitmaps of the pages of a surface that are not loaded yet, then lays
 * the surface out again. It ends in error when a page file is not there yet (or memory ran out);
 * the surface tries again when that page is reported downloaded.
 */
public class FlipperThreadBitmap extends Thread {

    private final FlipperSurface surface;
    /**
     * Volatile, so a read from the UI thread sees the value run writes last; it stays false while
     * the thread is still working.
     */
    private volatile boolean errorCompleted = false;

    public FlipperThreadBitmap(FlipperSurface surface) {
        this.surface = surface;
        // The thread starts from inside the constructor, so the surface must already answer its
        // getters when this object is built.
        start();
    }

    public boolean isErrorCompleted() {
        return errorCompleted;
    }

    @Override
    public void run() {
        try {
            // The current bitmap is passed along, and a null result never replaces what the
            // surface already holds.
            Bitmap bitmap1 = surface.getBitmap(surface.getPage1(), surface.getPage_bitmap1());
            if (bitmap1 != null)
                surface.setPage_bitmap1(bitmap1);

            // The second page is loaded only in a double-page layout; in single-page mode page 2
            // never counts toward the error.
            if (!surface.isSinglePage()) {
                Bitmap bitmap2 = surface.getBitmap(surface.getPage2(), surface.getPage_bitmap2());
                if (bitmap2 != null)
                    surface.setPage_bitmap2(bitmap2);
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the thread marks the error and returns without posting a
            // relayout.
            errorCompleted = true;
            return;
        }

        // The error is judged on the surface, so a bitmap loaded earlier also counts: in a
        // double-page layout, a missing page-2 bitmap gives true even if page 1 loaded.
        errorCompleted = surface.getPage_bitmap1() == null || (!surface.isSinglePage() && surface.getPage_bitmap2() == null);

        // An interrupted thread posts nothing, so a stale load does not re-layout the surface.
        if (isInterrupted())
            return;

        // post runs resizeImages and invalidate on the UI thread; a view may only be changed from
        // that thread.
        surface.post(new Runnable() {
            @Override
            public void run() {
                surface.resizeImages();
                surface.invalidate();
            }
        });
    }
}
