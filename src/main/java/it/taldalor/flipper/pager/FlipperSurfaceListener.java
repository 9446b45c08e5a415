/*
 * Serves as both the tap and scroll listener and the pinch listener for one surface. It changes
 * only the surface's scale and offsets and then invalidates it, and every offset change passes
 * through limitOffsets. The scaling and scrolling flags are raised here when a gesture changes the
 * view; the surface reads and clears them through the accessors. Taps are converted back to page
 * coordinates and dispatched to an enrichment, a jump geometry or another geometry, in that order.
 */
package it.taldalor.flipper.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import it.valvatec.rest.model.arricchimenti.Enrichment;
import it.valvatec.rest.model.geometry.Geometry;
import it.valvatec.rest.model.geometry.GeometryJump;
import it.taldalor.flipper.Flipper;

import java.util.LinkedList;

/**
 * Zoom (pinch, double tap), pan while zoomed, and taps on enrichments and geometries of a
 * FlipperSurface. The surface draws scaled by scale around the centre of its pages and then
 * moved by the offsets, so a point on screen is centre + scale * (point + offset - centre).
 */
public class FlipperSurfaceListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * Red outline and text, used only when DEBUG is on.
     */
    private static Paint debug_paint = new Paint();

    static {
        debug_paint.setColor(Color.RED);
        debug_paint.setStyle(Paint.Style.STROKE);
        debug_paint.setTextSize(30);
    }

    private final FlipperSurface surface;
    /**
     * Raised by pinches, double-tap zoom and pans; never cleared here, only through the setters.
     */
    private boolean scaling = false;
    private boolean scrolling = false;

    public FlipperSurfaceListener(FlipperSurface surface) {
        this.surface = surface;
    }

    public boolean isScaling() {
        return scaling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Sets the scale keeping the page point under (focusX, focusY) where it is.
     */
    private void zoom(float newScale, float focusX, float focusY) {
        float oldScale = surface.getScale();
        // The clamped value goes into the offset formula, so the offsets match the scale actually
        // set.
        newScale = Math.max(FlipperSurface.MIN_ZOOM, Math.min(FlipperSurface.MAX_ZOOM, newScale));
        Rect total = surface.getPage_rect_total();
        float dx = focusX - total.centerX();
        float dy = focusY - total.centerY();
        // Keeps centre + scale × (point + offset - centre) fixed for the focus, so new offset =
        // offset + d/new - d/old. E.g. d = 100, scale 1 to 2, offset 0 gives -50, and centre + 2 ×
        // (100 - 50) still puts the point 100 right of centre.
        surface.setOffSetX(surface.getOffSetX() + dx / newScale - dx / oldScale);
        surface.setOffSetY(surface.getOffSetY() + dy / newScale - dy / oldScale);
        surface.setScale(newScale);
        // Clamping afterwards can move the focus point when zooming near an edge.
        limitOffsets();
        surface.invalidate();
    }

    /**
     * Keeps the pages covering the screen: the offset may move them at most until an edge
     * reaches the edge of the surface, and not at all on a side where they are smaller.
     */
    private void limitOffsets() {
        float scale = surface.getScale();
        Rect total = surface.getPage_rect_total();
        // Half the page width minus half the visible width, in page units. With pages 1000 wide on
        // a 1000-pixel surface: 500 - 250 = 250 at scale 2, and 0 at scale 1, so no panning.
        float maxX = Math.max(0f, total.width() / 2f - surface.getWidth() / (2f * scale));
        float maxY = Math.max(0f, total.height() / 2f - surface.getHeight() / (2f * scale));
        surface.setOffSetX(Math.max(-maxX, Math.min(maxX, surface.getOffSetX())));
        surface.setOffSetY(Math.max(-maxY, Math.min(maxY, surface.getOffSetY())));
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is the change since the last event, so the factors multiply up over the
        // pinch.
        zoom(surface.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    /**
     * Leaves scaling true; it is cleared only through setScaling.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // True so the detector reports the down event as consumed.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float scale = surface.getScale();
        // Not zoomed in: no pan, and false reports the drag as unused.
        if (scale <= FlipperSurface.MIN_ZOOM) {
            return false;
        }
        scrolling = true;
        // distance is the previous minus the current position, hence the subtraction, and dividing
        // by scale converts to page units. At scale 2, a 100-pixel drag right gives distanceX -100
        // and offset +50, drawn as 100 pixels.
        surface.setOffSetX(surface.getOffSetX() - distanceX / scale);
        surface.setOffSetY(surface.getOffSetY() - distanceY / scale);
        limitOffsets();
        surface.invalidate();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Any zoom above the minimum goes back to the unzoomed view; otherwise the tapped point is
        // the focus of the zoom.
        if (surface.getScale() > FlipperSurface.MIN_ZOOM) {
            surface.resetSurface();
        } else {
            zoom(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            // The surface asks for the sharp patch when the finger lifts.
            scaling = true;
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Rect total = surface.getPage_rect_total();
        float scale = surface.getScale();
        // Inverse of the drawing formula: point = (screen - centre) / scale + centre - offset.
        // E.g. centre 500, scale 2, offset 50, tap at 700 gives 100 + 500 - 50 = 550, and 500 + 2
        // × (550 + 50 - 500) = 700 again.
        int x = (int) ((e.getX() - total.centerX()) / scale + total.centerX() - surface.getOffSetX());
        int y = (int) ((e.getY() - total.centerY()) / scale + total.centerY() - surface.getOffSetY());

        // Enrichments take precedence over geometries at the same point.
        Enrichment enrichment = FlipperSurfaceEnrichment.getEnrichment(surface, x, y);
        if (enrichment != null) {
            surface.openEnrichment(enrichment);
            return true;
        }

        Geometry geometry = getGeometry(surface.getGeometries1(), x, y);
        if (geometry == null)
            geometry = getGeometry(surface.getGeometries2(), x, y);
        // Nothing under the tap: false.
        if (geometry == null)
            return false;

        // A jump goes through the Flipper activity when the surface's context is one; otherwise
        // the tap is still reported as handled, with no effect.
        if (geometry.isJump()) {
            Context context = surface.getContext();
            if (context instanceof Flipper)
                ((Flipper) context).gotoRealPage(((GeometryJump) geometry).getTo_page());
        } else {
            surface.openGeometry(geometry);
        }
        return true;
    }

    private static Geometry getGeometry(LinkedList<Geometry> geometries, int x, int y) {
        if (geometries != null) {
            for (Geometry geometry : geometries) {
                if (getRect(geometry).contains(x, y))
                    return geometry;
            }
        }
        return null;
    }

    private static Rect getRect(Geometry geometry) {
        // Built from the geometry's real_ fields, which are compared with the tap in page
        // coordinates.
        return new Rect(geometry.getReal_x(), geometry.getReal_y(),
                geometry.getReal_x() + geometry.getReal_width(), geometry.getReal_y() + geometry.getReal_height());
    }

    /**
     * With FlipperSurface.DEBUG, outlines the geometries (on the scaled canvas).
     */
    public void debugDrawScaled(Canvas canvas) {
        if (!FlipperSurface.DEBUG)
            return;
        // Geometries of both pages, whichever lists exist; the canvas is already scaled, so the
        // boxes line up with the pages.
        LinkedList<Geometry> all = new LinkedList<>();
        if (surface.getGeometries1() != null)
            all.addAll(surface.getGeometries1());
        if (surface.getGeometries2() != null)
            all.addAll(surface.getGeometries2());
        for (Geometry geometry : all) {
            canvas.drawRect(getRect(geometry), debug_paint);
        }
    }

    /**
     * With FlipperSurface.DEBUG, writes the scale and offsets (on the screen canvas).
     */
    public void debugDraw(Canvas canvas) {
        if (!FlipperSurface.DEBUG)
            return;
        // Drawn at a fixed position on the screen canvas, unaffected by zoom.
        canvas.drawText("scale " + surface.getScale() + " offset " + surface.getOffSetX() + ", " + surface.getOffSetY(), 10, 40, debug_paint);
    }
}
