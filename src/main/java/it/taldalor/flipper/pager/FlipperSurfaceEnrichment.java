/*
 * Converts each enrichment's fractional box to pixels on its page rect and keeps the result in a
 * static map shared by all surfaces. draw and getEnrichment read that map to outline and hit-test.
 * resizeEnrichment must run after the page rects are known; an enrichment without a stored rect is
 * neither drawn nor tappable. The second page's list is used only on two-page surfaces.
 */
package it.taldalor.flipper.pager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import it.valvatec.rest.model.arricchimenti.Enrichment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Places the enrichments of the pages of a surface (x, y, width, height are fractions of the
 * page), outlines them and finds the one under a tap.
 */
public class FlipperSurfaceEnrichment {

    /**
     * Area of each enrichment on its surface, in the surface's page coordinates.
     */
    private static final Map<Enrichment, Rect> rects = Collections.synchronizedMap(new WeakHashMap<Enrichment, Rect>());

    /**
     * Shared by every surface: a translucent blue stroke 4 pixels wide, set once in the static
     * block.
     */
    private static Paint paint = new Paint();

    static {
        paint.setColor(Color.argb(200, 0, 120, 215));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public static void resizeEnrichment(FlipperSurface surface) {
        // Does nothing for a page whose enrichment list or page rect is null. Placing an
        // enrichment again overwrites its stored rect.
        place(surface.getEnrichmentsPage1(), surface.getPage_rect1());
        if (!surface.isSinglePage())
            place(surface.getEnrichmentsPage2(), surface.getPage_rect2());
    }

    private static void place(List<Enrichment> enrichments, Rect page) {
        if (enrichments == null || page == null)
            return;
        for (Enrichment enrichment : enrichments) {
            // Example: page rect (100, 50)-(700, 850), 600 × 800, with x 0.5, y 0.25, width 0.2,
            // height 0.1 gives (400, 250)-(520, 330). The int casts truncate.
            int left = page.left + (int) (enrichment.getX() * page.width());
            int top = page.top + (int) (enrichment.getY() * page.height());
            rects.put(enrichment, new Rect(left, top,
                    left + (int) (enrichment.getWidth() * page.width()),
                    top + (int) (enrichment.getHeight() * page.height())));
        }
    }

    public static void draw(FlipperSurface surface, Canvas canvas, Paint debugPaint) {
        draw(surface.getEnrichmentsPage1(), canvas, debugPaint);
        if (!surface.isSinglePage())
            draw(surface.getEnrichmentsPage2(), canvas, debugPaint);
    }

    private static void draw(List<Enrichment> enrichments, Canvas canvas, Paint debugPaint) {
        if (enrichments == null)
            return;
        for (Enrichment enrichment : enrichments) {
            Rect rect = rects.get(enrichment);
            if (rect != null) {
                // Debug outline first, then the normal outline over it.
                if (FlipperSurface.DEBUG)
                    canvas.drawRect(rect, debugPaint);
                canvas.drawRect(rect, paint);
            }
        }
    }

    /**
     * The enrichment at (x, y) in page coordinates, or null.
     */
    public static Enrichment getEnrichment(FlipperSurface surface, int x, int y) {
        Enrichment enrichment = find(surface.getEnrichmentsPage1(), x, y);
        // Page 1 is searched first; among overlapping areas, the first in list order wins.
        if (enrichment == null && !surface.isSinglePage())
            enrichment = find(surface.getEnrichmentsPage2(), x, y);
        return enrichment;
    }

    private static Enrichment find(List<Enrichment> enrichments, int x, int y) {
        if (enrichments == null)
            return null;
        for (Enrichment enrichment : enrichments) {
            Rect rect = rects.get(enrichment);
            if (rect != null && rect.contains(x, y))
                return enrichment;
        }
        return null;
    }
}
