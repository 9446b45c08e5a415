/*
 * Hooks an ActionBarDrawerToggle onto a DrawerLayout. While the drawer slides it shifts a content
 * view sideways by the drawer's visible width, and it reports open and close events to an optional
 * OnDrawerChange. setDrawer and setDrawerS build the same toggle; setDrawer casts the sliding
 * drawer view to ListView to read its width, while setDrawerS reads the width of any View. Each
 * call replaces the layout's drawer listener, so only the toggle set last reacts.
 */
package it.taldalor.edicola.menu.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import it.taldalor.edicola.R;

public class DrawerContent {

    private float lastTranslate = 0.0f;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Optional; the opened and closed callbacks are skipped while it is null.
     */
    private OnDrawerChange OnDrawerChangeListener;

    public void setOnDrawerChangeListener(OnDrawerChange onDrawerChange){
        this.OnDrawerChangeListener = onDrawerChange;
    }

    /**
     * opened and closed run before the toggle's own open and close handling.
     */
    public interface OnDrawerChange{
        void opened();
        void closed();
    }

    public void setDrawer(final DrawerLayout drawerLayout, final ListView listView, final View container){
        // The drawer layout's context is cast to Activity, so the layout must come from an
        // Activity context or the cast throws ClassCastException.
        mDrawerToggle = new ActionBarDrawerToggle((Activity)drawerLayout.getContext(), 	//host Activity
                drawerLayout, 							//DrawerLayout object
                R.string.acc_drawer_open,
                R.string.acc_drawer_close){

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // shift the content by the drawer's visible width, leftwards for an end-side drawer
                float moveFactor = (((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity
                        == Gravity.END ? -1 : 1)*(((ListView) drawerView).getWidth() * slideOffset);

                // With a 300 px wide drawer at gravity END and slideOffset 0.5, the content moves
                // -150 px. Any gravity other than exactly Gravity.END moves it right.
                container.setTranslationX(moveFactor);
            }
            public void onDrawerOpened(View drawerView) {
                if (OnDrawerChangeListener!= null)
                    OnDrawerChangeListener.opened();
                super.onDrawerOpened(drawerView);
            }
            public void onDrawerClosed(View view) {
                if (OnDrawerChangeListener!= null)
                    OnDrawerChangeListener.closed();
                super.onDrawerClosed(view);
            }
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };
        // Replaces any listener set earlier, including one from a previous setDrawer or setDrawerS
        // call.
        drawerLayout.setDrawerListener(mDrawerToggle);

    }

    /**
     * Same as setDrawer, but the drawer may be any View, since its width is read without a
     * ListView cast.
     */
    public void setDrawerS(final DrawerLayout drawerLayout, final View listView, final View container){
        mDrawerToggle = new ActionBarDrawerToggle((Activity)drawerLayout.getContext(), 	//host Activity
                drawerLayout, 							//DrawerLayout object
                R.string.acc_drawer_open,
                R.string.acc_drawer_close){

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // shift the content by the drawer's visible width, leftwards for an end-side drawer
                float moveFactor = (((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity
                        == Gravity.END ? -1 : 1)*(drawerView.getWidth() * slideOffset);

                container.setTranslationX(moveFactor);
            }
            public void onDrawerOpened(View drawerView) {
                if (OnDrawerChangeListener!= null)
                    OnDrawerChangeListener.opened();
                super.onDrawerOpened(drawerView);
            }
            public void onDrawerClosed(View view) {
                if (OnDrawerChangeListener!= null)
                    OnDrawerChangeListener.closed();
                super.onDrawerClosed(view);
            }
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };
        // This toggle becomes the only drawer listener and supersedes any toggle set by setDrawer.
        drawerLayout.setDrawerListener(mDrawerToggle);

    }
}
