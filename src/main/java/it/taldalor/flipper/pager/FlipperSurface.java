/*
 * Shows one page, or two pages side by side, of a Timone issue, fitted into the view, with pinch
 * zoom, panning, sharper zoom patches, a bookmark ribbon and tappable regions. The constructor
 * reads the pages, geometries and enrichments from the Timone, registers a receiver for
 * render-completed broadcasts and creates a FlipperThreadBitmap through checkImageBitmap. Once
 * onLayout supplies a size, resizeImages fits the page bitmaps into the surface and maps
 * geometries to pixels. onDraw paints nothing until that fit sets loadingCompleted. Touches go to
 * scale and gesture detectors that share one FlipperSurfaceListener, and a FlipperRenderPatch is
 * created when a zoom or scroll ends.
 */
package it.taldalor.flipper.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import it.db.models.Bookmark;
import it.valvatec.rest.model.arricchimenti.Enrichment;
import it.valvatec.rest.model.geometry.Geometry;
import it.valvatec.rest.model.geometry.GeometryElement;
import it.valvatec.rest.model.timone.Page;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.flipper.Article.Article;
import it.taldalor.flipper.FlipperBookmark;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.enrichments.ELink;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.SQLiteTimoneHelper;

import java.util.LinkedList;
import java.util.List;

public class FlipperSurface extends RelativeLayout {

	private static final String  TAG   = "FlipperSurface";

	public final static float MIN_ZOOM = 1f;
	public final static float MAX_ZOOM = 10f;

	protected final static boolean DEBUG = false;

	// immagini
	private Bitmap page_bitmap1;
	private Bitmap page_bitmap2;

	//patch
	private Bitmap patch_bitmap1;
	private Bitmap patch_bitmap2;

	private Rect patch_rect1;
	private Rect patch_rect2;

	/**
	 * Filled in onDraw after the zoom transform, so it holds the visible area in unzoomed page
	 * coordinates rather than screen pixels.
	 */
	private Rect canvas_clipbounds = new Rect();

	// Scorrimento
	private Rect visible_rect1 = new Rect();
	/**
	 * The part of each page that is currently on screen, recomputed on every draw and set to an
	 * empty Rect when the page is out of view.
	 */
	private Rect visible_rect2 = new Rect();

	private float offSetX = 0f;
    private float offSetY = 0f;
	private float scale = 1f;

	// Rappeents the dismensions of the watermark.
	private int heightBitmapWatermark;
	/**
	 * Size of the fitted image from the last getRect call, in pixels.
	 */
	private int widthBitmapWatermark;
	private boolean hasBookmark;
	private boolean loadingCompleted;
	private boolean animate;

	private int position;
	/**
	 * Index into the Timone's pages; geometries and enrichments are fetched with realPosition + 1
	 * and, for a spread, + 2.
	 */
	private int realPosition;

	private Rect surface_rect;
	/**
	 * Area covered by both pages together in surface coordinates; zoom is centred on it.
	 */
	private Rect page_rect_total = new Rect(0, 0, 0, 0);
	private Rect page_rect1 = new Rect(0, 0, 0, 0);
	private Rect page_rect2 = new Rect(0, 0, 0, 0);

	private Page page1;
	private Page page2;
	private Timone timone;
	private List<Enrichment> enrichmentsPage1;
	private List<Enrichment> enrichmentsPage2;

	private LinkedList<Geometry> geometries1 = null;
	private LinkedList<Geometry> geometries2 = null;

	private boolean singlePage;
	private FlipperSurfaceListener flipperGestureListener = new FlipperSurfaceListener(this);
	private ScaleGestureDetector detector;
	private GestureDetector doubleTapDetector;
	private FlipperThreadBitmap flipperThreadBitmap;
	private FlipperThreadPatch flipperThreadPatch;

	private static Paint bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static Paint debug_points = new Paint();
	private static Paint debug_patch;

	static {
		debug_points.setColor(Color.BLUE);
		debug_patch = new Paint();
		debug_patch.setColor(Color.GREEN);
		debug_patch.setAlpha(50);
	}

	/**
	 * In two-page mode the Timone must have a page at realPosition + 1, because page2.getPage() is
	 * dereferenced below.
	 */
	public FlipperSurface (final Context context, final Timone timone, int position, final int realPosition, final boolean singlePage) {

		super(context);

		this.detector = new ScaleGestureDetector(context, flipperGestureListener);
		this.doubleTapDetector = new GestureDetector(context, flipperGestureListener);
		// Quick scale is off, so a double tap followed by a drag does not zoom and double taps
		// reach the GestureDetector.
		this.detector.setQuickScaleEnabled(false);

		this.timone = timone;
		this.realPosition = realPosition;
		this.singlePage = singlePage;
		this.position = position;

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.page1 = timone.getPage(realPosition);

		if (!isSinglePage()) {
			this.page2 = timone.getPage(realPosition + 1);
		}

		IntentFilter intentFilter = new IntentFilter();
		// The action name carries the page number, for example suffix "_12" for page 12, so this
		// surface only wakes for broadcasts about its own pages.
		intentFilter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + this.page1.getPage());

		if (!isSinglePage()) {
			intentFilter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + this.page2.getPage());
		}
		context.registerReceiver(broadcastReceiver, intentFilter);

		setBackgroundColor(Color.TRANSPARENT);

		checkImageBitmap();

		geometries1 = timone.getGeometries(getRealPosition() + 1);

		if (!isSinglePage()) {
			geometries2 = timone.getGeometries(getRealPosition() + 2);
		}

		enrichmentsPage1 = timone.getPageEnrichments(getRealPosition() + 1);

		if (!isSinglePage()) {
			enrichmentsPage2 = timone.getPageEnrichments(getRealPosition() + 2);
		}

	}

	/**
	 * Returns to the unzoomed state and frees the patches; postInvalidate lets this run off the UI
	 * thread.
	 */
	public void resetSurface() {
        this.offSetX = 0f;
        this.offSetY = 0f;
        this.scale = MIN_ZOOM;

        if (patch_bitmap1 != null) {
            patch_bitmap1.recycle();
            patch_bitmap1 = null;
        }

        if (patch_bitmap2 != null) {
            patch_bitmap2.recycle();
            patch_bitmap2 = null;
        }

        patch_rect1 = null;
        patch_rect2 = null;

        postInvalidate();
    }

	public boolean isSinglePage() {
		return singlePage;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		// While the surface is animating, touches are not consumed and return false, so they can
		// be handled elsewhere.
		if(!isAnimate()) {
			this.detector.onTouchEvent(motionEvent);
			this.doubleTapDetector.onTouchEvent(motionEvent);

			// getAction is compared unmasked, so only the last finger lifting matches; a second
			// finger lifting (ACTION_POINTER_UP) does not.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

				if (this.flipperGestureListener.isScaling() || this.flipperGestureListener.isScrolling()) {
					this.flipperGestureListener.setScaling(false);
					this.flipperGestureListener.setScrolling(false);
					// Flags are cleared first so the next gesture starts fresh, and a patch is
					// rendered only once a zoom or scroll has finished.
					new FlipperRenderPatch(this);
				}
			}

			return true;
		}
		return false;
	}


	/**
	 * Patches are only worth rendering when zoomed in; at scale 1.05 nothing happens. An older
	 * patch thread is interrupted and replaced, so only the newest one is referenced.
	 */
	public void renderPatch() {
		if(scale>1.1) {
			if (flipperThreadPatch != null) {
				flipperThreadPatch.interrupt();
				flipperThreadPatch = null;
			}
			flipperThreadPatch = new FlipperThreadPatch(FlipperSurface.this);
		}
	}

	@Override
	protected void onDraw (Canvas canvas) {

		canvas.save();

		if(loadingCompleted) {

			// Because translate follows scale, offsets are in unzoomed units: at scale 2 an offset
			// of 10 moves the page 20 screen pixels.
			canvas.scale(scale, scale, page_rect_total.centerX(), page_rect_total.centerY());
			canvas.translate(offSetX, offSetY);

			canvas.getClipBounds(canvas_clipbounds);

			if (page_bitmap1 != null && !page_bitmap1.isRecycled()) {
				canvas.drawBitmap(page_bitmap1, null, page_rect1, bitmap_paint);

				if (!isSinglePage() && page_bitmap2 != null && !page_bitmap2.isRecycled()) {
					canvas.drawBitmap(page_bitmap2, null, page_rect2, bitmap_paint);
				}
			} else {
				page_bitmap1 = null;
				page_bitmap2 = null;
				loadingCompleted = false;
				checkImageBitmap();
			}

			// Patches are drawn over the low-resolution pages, in the same zoomed coordinate
			// space.
			if (patch_bitmap1 != null && patch_rect1 != null) {
				canvas.drawBitmap(patch_bitmap1, null, patch_rect1, bitmap_paint);
			}
			if (patch_bitmap2 != null && patch_rect2 != null) {
				canvas.drawBitmap(patch_bitmap2, null, patch_rect2, bitmap_paint);
			}

			FlipperSurfaceBookmark.draw(this, canvas);
			FlipperSurfaceEnrichment.draw(this, canvas, debug_patch);
		}

		// Runs even before loading completes; canvas_clipbounds then keeps its last value, which
		// starts empty.
		if(visible_rect1 != null && canvas_clipbounds != null && page_rect1 != null) {
			// setIntersect leaves the Rect unchanged when there is no overlap, so it is replaced
			// with an empty one to keep a stale area from lingering.
			if (!visible_rect1.setIntersect(canvas_clipbounds, page_rect1)) {
				visible_rect1 = new Rect();
			}
		}

		if(visible_rect2 != null && canvas_clipbounds != null && page_rect2 != null && !isSinglePage()) {
			if (!visible_rect2.setIntersect(canvas_clipbounds, page_rect2)) {
				visible_rect2 = new Rect();
			}
		}

		// Drawn while the zoom transform is active, whereas debugDraw below runs after restore in
		// screen coordinates.
		flipperGestureListener.debugDrawScaled(canvas);

		super.onDraw(canvas);

		canvas.restore();

		flipperGestureListener.debugDraw(canvas);
	}

	public boolean isHasBookmark() {
		return hasBookmark;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public float getOffSetX() {
        return offSetX;
    }

    public float getOffSetY() {
        return offSetY;
    }

    public void setOffSetX(float offSetX) {
        this.offSetX = offSetX;
    }

    public void setOffSetY(float offSetY) {
        this.offSetY = offSetY;
    }

	public void updateBookmark(Bookmark bookmark) {
		// Only the first page's realPosition is checked, even for a two-page spread.
		hasBookmark = FlipperBookmark.pageIsBookmark(bookmark, getRealPosition());
		invalidate();
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		// Sizes are recomputed only when the bounds actually change.
		if (changed) {
			surface_rect = new Rect(left, top, right, bottom);
			resizeImages();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with registerReceiver in the constructor.
		getContext().unregisterReceiver(broadcastReceiver);
		super.onDetachedFromWindow();
	}

	public Timone getTimone() {
		return timone;
	}

	/**
	 * A running or finished thread is reused; a new one is created only when none exists or the
	 * last one ended in error, so repeated broadcasts do not pile up threads.
	 */
	private void checkImageBitmap() {
		if (flipperThreadBitmap != null && flipperThreadBitmap.isErrorCompleted()) {
			flipperThreadBitmap = null;
		}
		if (flipperThreadBitmap == null) {
			flipperThreadBitmap = new FlipperThreadBitmap(this);
		}
	}

	/**
	 * Needs surface_rect from onLayout. A single page needs only bitmap 1 and a spread needs both;
	 * otherwise loadingCompleted is left as it was. Enrichments and geometries are resized in
	 * every case.
	 */
	public void resizeImages() {

			if(surface_rect != null) {

			if(page_bitmap1 != null && isSinglePage()) {
				// The chained assignment makes the total and page 1 the same Rect object.
				page_rect_total = page_rect1 = (Rect) getRect(page_bitmap1, null, surface_rect);
				loadingCompleted = true;
			} else if(page_bitmap1 != null && page_bitmap2 != null) {
				Rect[] rect = (Rect[]) getRect(page_bitmap1, page_bitmap2, surface_rect);

				page_rect_total = rect[0];
				page_rect1 = rect[1];
				page_rect2 = rect[2];

				loadingCompleted = true;
			}
		}

		FlipperSurfaceEnrichment.resizeEnrichment(this);

		resizeGeometries();
	}

	public List<Enrichment> getEnrichmentsPage1() {
		return enrichmentsPage1;
	}

	public List<Enrichment> getEnrichmentsPage2() {
		return enrichmentsPage2;
	}

	/**
	 * Geometry values are fractions of the page size, multiplied up to pixels. For example, x 0.25
	 * on an 800 px wide page starting at left 40 gives real_x 240. Page 1 uses page_rect_total's
	 * origin, which equals page_rect1's origin in both layouts.
	 */
	private void resizeGeometries() {
		if (page_rect_total != null) {
		
			if (geometries1 != null && page_rect1 != null) {
			
				for (Geometry geometry : geometries1) {
					geometry.setReal_height((int) (geometry.getHeight() * page_rect1.height()));
					geometry.setReal_width((int) (geometry.getWidth() * page_rect1.width()));
					geometry.setReal_x((int) (geometry.getX() * page_rect1.width()) + page_rect_total.left);
					geometry.setReal_y((int) (geometry.getY() * page_rect1.height()) + page_rect_total.top);
				}
			}
			
			if(geometries2 != null && page_rect2 != null && page_rect1 != null) {	          
				for (Geometry geometry : geometries2) {
					geometry.setReal_height((int) (geometry.getHeight() * page_rect2.height()));
					geometry.setReal_width((int) (geometry.getWidth() * page_rect2.width()));
					geometry.setReal_x((int) (geometry.getX() * page_rect2.width()) + page_rect2.left);
					geometry.setReal_y((int) (geometry.getY() * page_rect2.height()) + page_rect2.top);
				}
			}
		}
	}

	/**
	 * Fits the image into the surface while keeping its aspect ratio. For a spread, the two widths
	 * are summed and page 1's height is used. The result is a single Rect, or for two bitmaps an
	 * array of {total, left half, right half}, which callers cast.
	 */
	private Object getRect(Bitmap page_bitmap1, Bitmap page_bitmap2, Rect surface_rect) {

		double new_height, new_width;

		double surface_width = surface_rect.width();
		double surface_height = surface_rect.height();

		double old_width = page_bitmap1.getWidth();
		double old_height = page_bitmap1.getHeight();

		if (page_bitmap2 != null) {
			old_width += page_bitmap2.getWidth();
		}

		// Picks the limiting side. For a 1080x1920 surface and two 600x800 pages (1200x800 in
		// total), 1080/1200*800 = 720 ≤ 1920, so the result is 1080x720, centred with a 600 px
		// offset from the top.
		if (surface_width / old_width * old_height > surface_height) {

			new_width = surface_height / old_height * old_width;
			new_height = surface_height;

		} else {
			new_height = surface_width / old_width * old_height;
			new_width = surface_width;

		}
		double height_offset = (surface_height - new_height) / 2;
		double width_offset = (surface_width - new_width) / 2;

		// Rappresents the differenze between the surface view and the image
		// resulted.
		this.heightBitmapWatermark = (int) new_height;
		// These fields are updated as a side effect of every fit.
		this.widthBitmapWatermark = (int) new_width;

		DSLog.d(TAG, "PAGE: " + page1.getPage() + " SURFACE - WIDTH: " + (int)surface_width + " HEIGHT: " + (int)surface_height + " NEW - WIDTH: " + widthBitmapWatermark + " HEIGHT: " + heightBitmapWatermark + " OLD - WIDTH: " + (int)old_width + " HEIGHT: " + (int)old_height);

		Rect rect = new Rect((int) width_offset, (int) height_offset, ((int) width_offset) + widthBitmapWatermark, ((int) height_offset) + heightBitmapWatermark);

		if (page_bitmap2 != null) {

			// The width is truncated, so an odd total width leaves the last pixel column uncovered
			// by the right half.
			int w = (int) (rect.width() / 2.0);

			int top = rect.top;
			int left = rect.left;

			return new Rect[]{rect, new Rect(left, top, left + w, top + rect.height()), new Rect(left + w, top, left + (w * 2), top + rect.height())};
		}

		return rect;

	}

	/**
	 * Decodes the low-resolution file only when no bitmap is passed in; if one is, it returns null
	 * rather than that bitmap. decodeFile can also yield null. On OutOfMemoryError it schedules a
	 * redraw and throws a new OutOfMemoryError.
	 */
	public Bitmap getBitmap(Page page, Bitmap page_bitmap) throws OutOfMemoryError {
		Bitmap bitmap = null;
		if(page_bitmap == null && page != null) {
			String path = page.getPathLow(timone.getPathFolderVersion(getContext()));
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError er) {
				postInvalidate();
				throw new OutOfMemoryError();
			}
			Log.e(TAG, "PAGE BITMAP: " + page_bitmap + " PATH: " + path + " PAGE: " + page.getPage());
		}
		return bitmap;
	}

	/**
	 * @return the heightBitmapWatermark
	 */
	public int getHeightBitmapWatermark() {
		return heightBitmapWatermark;
	}

	/**
	 * @return the widthBitmapWatermark
	 */
	public int getWidthBitmapWatermark() {
		return widthBitmapWatermark;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return the realPosition
	 */
	public int getRealPosition() {
		return realPosition;
	}

	public Rect getPage_rect_total() {
		return page_rect_total;
	}

	public Rect getVisible_rect1() {
		return visible_rect1;
	}

	public Rect getVisible_rect2() {
		return visible_rect2;
	}

	public Rect getPage_rect1() {
		return page_rect1;
	}

	public Rect getPage_rect2() {
		return page_rect2;
	}

	public Page getPage1() {
		return page1;
	}

	public Page getPage2() {
		return page2;
	}

	public String getPathPDF1() {
		return page1.getPathPDF(timone.getPathFolderVersion(getContext()));
	}

	public String getPathPDF2() {
		return page2.getPathPDF(timone.getPathFolderVersion(getContext()));
	}

	public void setPatch_bitmap1(Bitmap patch_bitmap1, Rect patch_rect1) {
		// A null bitmap is ignored and the previous patch is kept; the one-argument overloads
		// below accept null and leave the rect unchanged.
		if(patch_bitmap1 != null) {
			this.patch_bitmap1 = patch_bitmap1;
			this.patch_rect1 = patch_rect1;
		}
	}

	public void setPatch_bitmap2(Bitmap patch_bitmap2, Rect patch_rect2) {
		if(patch_bitmap2 != null) {
			this.patch_bitmap2 = patch_bitmap2;
			this.patch_rect2 = patch_rect2;
		}

	}

	public void setPatch_bitmap2(Bitmap patch_bitmap2) {
		this.patch_bitmap2 = patch_bitmap2;
	}

	public void setPatch_bitmap1(Bitmap patch_bitmap1) {
		this.patch_bitmap1 = patch_bitmap1;
	}

	public Rect getCanvas_clipbounds() {
		return canvas_clipbounds;
	}

	public boolean isAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	/**
	 * @return the geometries2
	 */
	public LinkedList<Geometry> getGeometries2() {
		return geometries2;
	}

	/**
	 * @return the geometries1
	 */
	public LinkedList<Geometry> getGeometries1() {
		return geometries1;
	}

	/**
	 * The page extra is only logged. Any matching broadcast re-checks the loader thread, posted to
	 * the view's message queue.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive (Context context, Intent intent) {
			String page = "" + intent.getIntExtra("page", 0);
			DSLog.e(TAG, "Received SEND BOARDCAST Page: " + page);

			FlipperSurface.this.post(new Runnable() {
				@Override
				public void run() {
					checkImageBitmap();
				}
			});
		}
	};

	public void openEnrichment(final Enrichment enrichment) {

		if(enrichment != null) {
			Intent intent = null;

			// type 3 and 2 open as link, type 1 as gallery
			if(enrichment.getTypeId() == 3 || enrichment.getTypeId() == 2) {
				intent = new Intent(getContext(), ELink.class);
			} else if(enrichment.getTypeId() == 1) {
				intent = new Intent(getContext(), EGallery.class);
			}

			if(intent != null) {
				intent.putExtra("enrichment", enrichment);
				getContext().startActivity(intent);
			}
		}

	}

	/**
	 * Jump geometries do nothing here; every other geometry must be a GeometryElement because of
	 * the cast. The article is read from the issue's SQLite file on the calling thread, and an
	 * analytics event is logged before the activity starts.
	 */
	public void openGeometry(Geometry geometry) {
		if(!geometry.isJump()) {
			GeometryElement e = (GeometryElement) geometry;

			String path_version = timone.getPathFolderVersion(getContext());
			String path = timone.getPathSQLite(path_version);
			Intent intent = new Intent(getContext(), Article.class);
			it.db.models.Article article = SQLiteTimoneHelper.loadArticle(path, e.getArticle_id());
			intent.putExtra("article", article);
			intent.putExtra("geometry", geometry);
			intent.putExtra("timone", timone);
			// The page number is passed zero-based.
			intent.putExtra("pageNumber", geometry.getPage() - 1);
			DSAnalyticsFirebase.aperturaArticolo(getContext(), this.timone.getNewspaper().getCode(), this.timone.getIssue().getCode(), this.timone.getEdition().getCode(),
					String.valueOf(article.getId()));

			getContext().startActivity(intent);
		}
	}

	public static Paint getBitmap_paint() {
		return bitmap_paint;
	}

    public Bitmap getPage_bitmap2() {
        return page_bitmap2;
    }

    public Bitmap getPage_bitmap1() {
        return page_bitmap1;
    }

    public void setPage_bitmap1(Bitmap page_bitmap1) {
        this.page_bitmap1 = page_bitmap1;
    }

    public void setPage_bitmap2(Bitmap page_bitmap2) {
        this.page_bitmap2 = page_bitmap2;
    }

    public Bitmap getPatch_bitmap2() {
        return patch_bitmap2;
    }

    public Bitmap getPatch_bitmap1() {
        return patch_bitmap1;
    }

	/**
	 * Only stops the worker threads; bitmaps and the broadcast receiver are left untouched here.
	 */
	public void destroy() {
		if (flipperThreadBitmap != null) {
			flipperThreadBitmap.interrupt();
			flipperThreadBitmap = null;
		}
		if (flipperThreadPatch != null) {
			flipperThreadPatch.interrupt();
			flipperThreadPatch = null;
		}
	}
}
