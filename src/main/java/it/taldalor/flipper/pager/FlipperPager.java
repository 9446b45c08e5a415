package it.taldalor.flipper.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that refuses swipes while the current FlipperSurface is zoomed in.
 */
public class FlipperPager extends ViewPager {

    private int startingPosition;
    private static final String TAG = "FlipperPager";

    public FlipperPager(Context context) {
        super(context);
    }

    public FlipperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect in onAttachedToWindow, so it must be set before the view is attached.
     */
    public void setStartingPosition(int startingPosition) {
        this.startingPosition = startingPosition;
    }

    @Nullable
    private FlipperSurface getCurrentSurface() {
        // The adapter must be a FlipperAdapter or this cast throws.
        FlipperAdapter adapter = (FlipperAdapter) getAdapter();
        if (adapter != null) {
            return adapter.getCurrent_surface();
        }
        return null;
    }

    /**
     * Touch handler; paging is locked while the current surface is zoomed in.
     *
     * @param event Motion event
     * @return {@link ViewPager#onTouchEvent(MotionEvent)} or false if paging is currently locked
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPagingEnabled()) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Touch interceptor; paging is locked while the current surface is zoomed in.
     *
     * @param event Motion event
     * @return {@link ViewPager#onInterceptTouchEvent(MotionEvent)} or false if paging is currently locked
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isPagingEnabled()) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every re-attach jumps back to startingPosition, discarding any page reached since.
        setCurrentItem(this.startingPosition);
    }

    // paging is allowed only when the current surface is (almost) not zoomed
    private boolean isPagingEnabled() {
        FlipperSurface surface = getCurrentSurface();
        if (surface == null) {
            // With no adapter or no current surface, swiping is allowed.
            return true;
        }
        // A scale of 1.04 still pages; 1.05 or more locks paging.
        return getCurrentSurface().getScale() < 1.05;
    }
}
