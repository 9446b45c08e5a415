// Stand-in for SwipeLeftRightCallback of com.tsuryo:swipeablerv (JitPack only, not served here):
// the ItemTouchHelper callback of SwipeableRecyclerView and the listener of its swipes.
package com.tsuryo.swipeablerv;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeLeftRightCallback extends ItemTouchHelper.SimpleCallback {

    public interface Listener {
        void onSwipedLeft(int position);

        void onSwipedRight(int position);
    }

    private final RecyclerView recyclerView;
    Listener listener;
    int rightBg;
    int rightImage;

    SwipeLeftRightCallback(RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        return false;
    }

    /**
     * Hands the row's position to the listener; the rows are bound again afterwards, so a row the
     * listener keeps comes back into place.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        int position = holder.getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            if (direction == ItemTouchHelper.LEFT)
                listener.onSwipedLeft(position);
            else
                listener.onSwipedRight(position);
        }
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View row = holder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            int left = row.getRight() + (int) dX;
            if (rightBg != 0) {
                c.save();
                c.clipRect(left, row.getTop(), row.getRight(), row.getBottom());
                c.drawColor(ContextCompat.getColor(rv.getContext(), rightBg));
                c.restore();
            }
            Drawable image = rightImage != 0 ? ContextCompat.getDrawable(rv.getContext(), rightImage) : null;
            if (image != null) {
                int w = image.getIntrinsicWidth(), h = image.getIntrinsicHeight();
                int top = row.getTop() + (row.getHeight() - h) / 2;
                int right = row.getRight() - w / 2;
                if (right - w >= left) {
                    image.setBounds(right - w, top, right, top + h);
                    image.draw(c);
                }
            }
        }
        super.onChildDraw(c, rv, holder, dX, dY, actionState, isCurrentlyActive);
    }
}
