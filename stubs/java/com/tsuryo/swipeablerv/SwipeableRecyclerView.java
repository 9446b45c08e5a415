// Stand-in for SwipeableRecyclerView of com.tsuryo:swipeablerv (JitPack only, not served here): a
// RecyclerView whose rows swipe left or right to the listener, through androidx ItemTouchHelper,
// with a background colour and an image behind a row swiped to the left.
package com.tsuryo.swipeablerv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeableRecyclerView extends RecyclerView {

    private final SwipeLeftRightCallback callback = new SwipeLeftRightCallback(this);

    public SwipeableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(callback).attachToRecyclerView(this);
    }

    /** The colour resource shown behind a row swiped to the left. */
    public void setRightBg(int colorRes) {
        callback.rightBg = colorRes;
    }

    /** The drawable resource shown behind a row swiped to the left, at its right end. */
    public void setRightImage(int drawableRes) {
        callback.rightImage = drawableRes;
    }

    public void setListener(SwipeLeftRightCallback.Listener listener) {
        callback.listener = listener;
    }
}
