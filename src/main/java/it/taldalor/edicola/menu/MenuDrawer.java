/*
 * Builds and drives a navigation drawer. The constructor binds the activity's drawer layout and
 * list, and inflates a header with the close icon and login entry and a footer with the logout
 * entry, a preferences link and the app version. It then fills the list from ApplicationDS menu
 * items, or from an offline menu when there are none. List taps are shifted past the header to
 * adapter indexes, update the adapter's selected index, go with the chosen MenuItem to the
 * registered OnItemClick, and then close the drawer. Login and logout taps reach the same callback
 * as synthetic items with position -1, and DrawerContent slides the content container alongside
 * the drawer.
 */
package it.taldalor.edicola.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.iubenda.iab.IubendaCMP;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.model.menu.MenuItem;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.menu.utils.DrawerContent;

/**
 *         Classe per gestire il menu delle vista
 */
public class MenuDrawer {

    //CARICAMENTO NAVIGATION DRAWER

    private final String SAVED_POSITION = "SAVED_POSITION";
    private RelativeLayout mContainer_right;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private MenuAdapter mMenuAdapter;
    private View header;
    private View footer;
    /**
     * True only while the header view sits at list position 0; click handlers subtract one from
     * the position when it is set.
     */
    private boolean visibleHeader = false;
    private ImageView mIconMenu;
    private ImageView mIconCloseMenu;
    /**
     * Receives menu, login and logout taps; it may be null, and every caller checks for that
     * before use.
     */
    private OnItemClick onItemClickListener;

    private DrawerContent mDrawerContent;

    private RelativeLayout mLogin_container;
    private RelativeLayout mLogout_container;

    public MenuDrawer(final Activity activity){

        mContainer_right=activity.findViewById(R.id.container_right);
        mDrawerLayout=activity.findViewById(R.id.drawer_layout);
        mDrawerList=activity.findViewById(R.id.drawer_list);
        // Header and footer are inflated without a parent so they can be attached with
        // addHeaderView and addFooterView further down.
        header = activity.getLayoutInflater().inflate(R.layout.activity_edicolacontainer_menu_header, null);
        footer = activity.getLayoutInflater().inflate(R.layout.activity_edicolacontainer_menu_footer, null);

        mLogin_container = header.findViewById(R.id.header_login_menu_container);
        mLogout_container = footer.findViewById(R.id.header_logout_menu_container);
        // Any exception here, including a missing package from getPackageInfo, is only printed,
        // and the rest of the footer setup after the failing line is skipped.
        try {
            TextView cookie = footer.findViewById(R.id.cookie_open);
            cookie.setOnClickListener(v -> IubendaCMP.openPreferences(activity));
            TextView version_footer = footer.findViewById(R.id.version_number);
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            footer.setOnClickListener(v -> IubendaCMP.openPreferences(activity));
            // Gives text such as "v. 2.1 (34)", combining versionName with versionCode.
            version_footer.setText("v. "+version+" ("+versionCode+")");
        }catch (Exception e){
            e.printStackTrace();
        }

        mLogin_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    // A bare MenuItem carrying only the action lets the callback tell login from a
                    // real entry; -1 marks it as not a list row.
                    MenuItem item = new MenuItem();
                    item.setAction("open.login");
                    onItemClickListener.onClick(item, -1);
                }
            }
        });

        mLogout_container.setOnClickListener(v -> {
            if (onItemClickListener != null){
                MenuItem item = new MenuItem();
                item.setAction("open.logout");
                onItemClickListener.onClick(item, -1);
            }
        });


        ApplicationDS applicationDS = ApplicationDS.getInstance();
        if (applicationDS.getMenuItems() != null){

            mDrawerList.addHeaderView(header);
            mMenuAdapter = new MenuAdapter(applicationDS.getMenuItems());
            mDrawerList.addFooterView(footer);
            visibleHeader = true;
            mMenuAdapter.setSelected_item(0);

        }else{
            // Without menu data the list shows only the offline menu, with no header or footer and
            // no selection (-1).
            mMenuAdapter = new MenuAdapter(MenuBuilder.createOfflineMenu());
            visibleHeader = false;
            mMenuAdapter.setSelected_item(-1);
        }

        mDrawerList.setAdapter(mMenuAdapter);
        mIconMenu = activity.findViewById(R.id.icon_menu);
        mIconMenu.setOnClickListener(menu_click);
        mIconCloseMenu = header.findViewById(R.id.button_close_drawer);
        mIconCloseMenu.setOnClickListener(close_menu_click);

        mDrawerContent = new DrawerContent();
        mDrawerContent.setDrawer(mDrawerLayout,mDrawerList,mContainer_right);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Maps a list position to an adapter index: with the header shown, position 3
                // becomes index 2, and position 0 is the header itself.
                int item = position;

                if (visibleHeader){
                    item = position -1;
                }
                // Skips the header row; every row is handled when no header is shown.
                if ((visibleHeader&&(position != 0)) || !visibleHeader){



                    // Taps on the already selected index are ignored. The count check drops the
                    // footer: with five items and a header the footer is position 6, index 5, and
                    // 5 > 5 fails.
                    if ((item != mMenuAdapter.getSelected_item())&&(mMenuAdapter.getCount()>item)){
                        MenuItem select = mMenuAdapter.getItem(item);

                        // Dividers are never marked selected, but the list is still refreshed.
                        if (!select.isDivider())
                            mMenuAdapter.setSelected_item(item);
                        mMenuAdapter.notifyDataSetChanged();

                        // The listener fires only for non-divider items, and the drawer closes
                        // after it returns.
                        if (onItemClickListener != null&&!select.isDivider()) {
                            onItemClickListener.onClick(select, item);
                            if (!select.isDivider())
                                chiudiMenu();

                        }
                    }
                }
            }
        });
    }

    public void setIconVisiblity(int visible){
        mIconMenu.setVisibility(visible);
    }

    public MenuAdapter getAdapter() {
        return mMenuAdapter;
    }

    /**
     * Rebinds to another activity's views and recreates the adapter and drawer listener. Like the
     * constructor, it adds a new header with the close icon and the login entry when menu items
     * exist; unlike it, it adds no footer, so the logout entry stays in the first list's footer.
     */
    public void updateAdapter(final Activity activity) {

        mContainer_right=activity.findViewById(R.id.container_right);
        mDrawerLayout=activity.findViewById(R.id.drawer_layout);
        mDrawerList=activity.findViewById(R.id.drawer_list);
        header = activity.getLayoutInflater().inflate(R.layout.activity_edicolacontainer_menu_header, null);

        mLogin_container = header.findViewById(R.id.header_login_menu_container);
        mLogin_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    MenuItem item = new MenuItem();
                    item.setAction("open.login");
                    onItemClickListener.onClick(item, -1);
                }
            }
        });

        ApplicationDS applicationDS = ApplicationDS.getInstance();
        if (applicationDS.getMenuItems() != null){

            mDrawerList.addHeaderView(header);
            mMenuAdapter = new MenuAdapter(applicationDS.getMenuItems());
            visibleHeader = true;
            mMenuAdapter.setSelected_item(0);

        }else{
            mMenuAdapter = new MenuAdapter(MenuBuilder.createOfflineMenu());
            visibleHeader = false;
            mMenuAdapter.setSelected_item(-1);
        }

        mDrawerList.setAdapter(mMenuAdapter);

        mIconMenu = activity.findViewById(R.id.icon_menu);
        mIconMenu.setOnClickListener(menu_click);

        mIconCloseMenu = header.findViewById(R.id.button_close_drawer);
        mIconCloseMenu.setOnClickListener(close_menu_click);

        mDrawerContent = new DrawerContent();
        mDrawerContent.setDrawer(mDrawerLayout,mDrawerList,mContainer_right);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int item = position;
                if (visibleHeader){
                    item = position -1;
                }
                if ((visibleHeader&&(position != 0)) || !visibleHeader){

                    // Unlike the constructor's handler there is no count check here, so every
                    // non-header position reaches getItem.
                    if (item != mMenuAdapter.getSelected_item()){

                        MenuItem select = mMenuAdapter.getItem(item);

                        if (!select.isDivider())
                            mMenuAdapter.setSelected_item(item);
                        mMenuAdapter.notifyDataSetChanged();

                        if (onItemClickListener != null&&!select.isDivider()) {
                            onItemClickListener.onClick(select, item);
                            if (!select.isDivider())
                                chiudiMenu();
                        }
                    }
                }
            }
        });
    }

    /**
     * Leaves the header in place, drops the footer, and swaps in the offline menu with nothing
     * selected.
     */
    public void offline(){
        if (mDrawerList != null)
        if (mMenuAdapter != null) {

            if (header != null){
                mDrawerList.removeFooterView(footer);
            }

            visibleHeader = true;
            mMenuAdapter = new MenuAdapter(MenuBuilder.createOfflineMenu());
            mMenuAdapter.setSelected_item(-1);
            mDrawerList.setAdapter(mMenuAdapter);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener and close_menu_click
     * already exist when the constructor attaches them.
     */
    private View.OnClickListener menu_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            apriMenu();
        }
    };

    private View.OnClickListener close_menu_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chiudiMenu();
        }
    };

    public int getSelectedItem(){
        return mMenuAdapter.getSelected_item();
    }

    /**
     * Refreshes the list so the new selection shows at once.
     */
    public void setSelectedItem(int position){
        mMenuAdapter.setSelected_item(position);
        mMenuAdapter.notifyDataSetChanged();
    }

    public interface OnItemClick{
        /**
         * @param item selezionato
         * @param position posizione del menu voce selezionata
         */
        void onClick(MenuItem item, int position);
    }

    public void setOnItemClickListener(OnItemClick onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list view is the drawer child, so open and close target it. The isDrawerOpen check makes
     * repeated calls harmless.
     */
    public void apriMenu(){
        if (!mDrawerLayout.isDrawerOpen(mDrawerList))
        mDrawerLayout.openDrawer(mDrawerList);
    }

    public void chiudiMenu(){
        if (mDrawerLayout.isDrawerOpen(mDrawerList))
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Locks the drawer in the closed state so the user cannot open it.
     */
    public void lock() {

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }
    public void unlock(){

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    /**
     * Closes the drawer each time the host resumes.
     */
    public void onResume() {
        chiudiMenu();
    }


    public void onSaveInstanceState(Bundle outState) {

        // Stores the adapter's selected index, which may be -1 for the offline menu.
        outState.putInt(SAVED_POSITION,mMenuAdapter.getSelected_item());

    }

    /**
     * Login lives in the header and logout in the footer; exactly one of them is visible, chosen
     * by AppSettings.isLogged.
     */
    public void setLoginButtons(Context context) {

        if (AppSettings.isLogged(context)) {

            mLogin_container.setVisibility(View.GONE);
            mLogout_container.setVisibility(View.VISIBLE);

        } else {

            mLogin_container.setVisibility(View.VISIBLE);
            mLogout_container.setVisibility(View.GONE);
        }

    }
}
