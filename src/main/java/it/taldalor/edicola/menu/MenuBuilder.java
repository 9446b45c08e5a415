/*
 * Builds the menu item list stored in ApplicationDS. createMenu fetches the menu from the REST
 * service, flattens its groups into one list with divider items between groups and a final divider
 * for logged-in users, and stores it. createOfflineMenu returns a fixed list of three entries
 * tagged with three of the ACTION strings.
 */
package it.taldalor.edicola.menu;

import android.content.Context;
import android.util.Log;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.ApiEndpointInterfaces;
import it.valvatec.rest.model.menu.Menu;
import it.valvatec.rest.model.menu.MenuItem;
import it.valvatec.rest.model.menu.MenuResponse;
import it.taldalor.edicola.main.ApplicationDS;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MenuBuilder {
    private static String TAG = "MenuBuilder";

    public final static String ACTION_MENU_LOGIN  = "open.login";

    public final static String ACTION_MENU_LOGOUT  = "open.logout";

    public final static String ACTION_EDICOLA  = "open.home";

    public final static String ACTION_OFFLINE  = "open.offline";

    public final static String ACTION_SCARICATI  = "open.scaricati";

    public final static String ACTION_ARCHIVIO  = "open.archivio";

    public static final String ACTION_NEWS = "open.news";

    public static final String ACTION_NEWSFEED = "open.feed";

    public static final String ACTION_DEMO = "open.copia";

    public static final String ACTION_LOGIN = "open.webview.login";

    public static final String ACTION_PROFILO = "open.profilo";

    public static final String ACTION_WEB = "open.webview";

    public static final String ACTION_NEWSPAPER = "open.newspaper";

    public static final String ACTION_AVVISAMI = "open.avvisami";

    public static final String ACTION_PREFERITI = "open.preferiti";

    public static final String ACTION_MEMORIA = "open.memoria";

    private static ApiEndpointInterfaces apiService;

    private static ApplicationDS applicationDS;

    /**
     * Returns true on failure (no body or an I/O error) and false after storing the list, so
     * callers test for true to detect an error.
     */
    public static boolean createMenu(Context context) {
        applicationDS =  ApplicationDS.getInstance();

        apiService = ApiEndPointHandler.getApiService(context);

        Call<MenuResponse> callObject = apiService.getMenu(ApiEndPointHandler.getDefaultParams(context));

        ArrayList<MenuItem> itemList =null;

        try {
            // execute is synchronous and blocks until the response arrives, so this must run off
            // the main thread.
            Response<MenuResponse> response = callObject.execute();
            MenuResponse menuResponse = response.body();
            if (menuResponse == null) {
                // An empty body leaves the stored menu items untouched.
                return true;
            }
            itemList = new ArrayList<>();
            if (menuResponse.getMenu() != null) {
                for (Menu menu : menuResponse.getMenu()) {

                    for (MenuItem item : menu.getItems()) {
                        itemList.add(item);
                    }
                    // A divider follows every group except the last: groups of 2, 3 and 1 items
                    // give 2 items, a divider, 3 items, a divider and 1 item, eight entries in
                    // all.
                    if (menuResponse.getMenu().indexOf(menu) < menuResponse.getMenu().size() - 1) {
                        MenuItem separator = new MenuItem();
                        separator.setDivider(true);
                        separator.setName("divider");
                        itemList.add(separator);
                    }
                }
            }

            // Logged-in users get one more divider at the end of the list.
            if (AppSettings.isLogged(applicationDS)) {
                MenuItem divider = new MenuItem();
                divider.setDivider(true);
                divider.setName("divider");
                itemList.add(divider);
            }

        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            return true;
        }

        // Reached only when the response was read; a null menu list still stores an empty list, or
        // just the divider when logged in.
        applicationDS.setMenuItems(itemList);
        return false;
    }

    /**
     * Builds, with no network call, three entries in fixed order labelled Edizioni Scaricate,
     * Preferiti and Modalità Online, none of them a divider.
     */
    public static ArrayList<MenuItem> createOfflineMenu() {

        ArrayList<MenuItem> itemList = new ArrayList<>();

        MenuItem scaricati = new MenuItem();
        scaricati.setDivider(false);

        scaricati.setName("Edizioni Scaricate");

        scaricati.setAction(ACTION_SCARICATI);

        scaricati.setIcon("menu_icon_download");

        itemList.add(scaricati);


        MenuItem preferiti = new MenuItem();
        preferiti.setName("Preferiti");

        // Non è un elemento di divisione
        preferiti.setDivider(false);

        // Azione
        preferiti.setAction(ACTION_PREFERITI);

        preferiti.setIcon("menu_icon_favourite");

        itemList.add(preferiti);


        MenuItem offline = new MenuItem();
        offline.setName("Modalità Online");
        offline.setDivider(false);
        offline.setAction(ACTION_OFFLINE);

        offline.setIcon("menu_icon_edicola");

        itemList.add(offline);

        return itemList;
    }
}
