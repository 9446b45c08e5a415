/*
 * A one-shot task: building it schedules renderPatch on the surface's UI thread after DELAY
 * milliseconds, and nothing here cancels it.
 */
package it.taldalor.flipper.pager;

/**
 * Asks the surface for its sharp patch shortly after a gesture ends, once the surface has been
 * drawn with the final zoom and position (which gives its visible rects).
 */
public class FlipperRenderPatch implements Runnable {

    private static final long DELAY = 100;

    private final FlipperSurface surface;

    public FlipperRenderPatch(FlipperSurface surface) {
        this.surface = surface;
        surface.postDelayed(this, DELAY);
    }

    @Override
    public void run() {
        surface.renderPatch();
    }
}
