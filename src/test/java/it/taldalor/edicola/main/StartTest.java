/*
 * Drives the real launch and checks what it loads: startController builds SplashScreen, polls
 * until it starts the next activity and builds EdicolaContainer from that intent, and other test
 * classes reuse start, withEndpoint and the drawer helpers. The tests then read the ApplicationDS
 * singleton that the launch fills with newsstand, menu, news and ads data. Native graphics mode
 * lets shot draw the real view tree into PNG files under target. withEndpoint swaps the
 * edicola.endpoint system property for one step and puts the old value back in a finally block.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.utils.Utils;
import it.valvatec.cache.AppSettings;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.valvatec.rest.model.menu.MenuItem;
import it.valvatec.rest.model.news.NewsDataModel;
import it.valvatec.rest.model.news.NewsEnclosureAttributes;
import it.valvatec.rest.model.news.NewsEnclosures;

/**
 * The start: SplashScreen loads from the backend stand-in and opens EdicolaContainer. Run alone
 * (mvn -B test -Dtest=StartTest) it is the app's start command: it prints what the screen shows
 * and saves it as target/start.png, and with the menu open as target/start-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Launches SplashScreen and follows it into EdicolaContainer. */
    static EdicolaContainer start() throws InterruptedException {
        // Drops the controller for callers that only need the activity.
        return startController().get();
    }

    /** start(), with the controller that drives the container's lifecycle. */
    static ActivityController<EdicolaContainer> startController() throws InterruptedException {
        // setup() runs the create, start and resume callbacks, which begin the splash screen's
        // loading.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Same budget as the other waits, up to 300 rounds of 50 ms, and getNextStartedActivity
        // consumes the intent it returns.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("SplashScreen did not open EdicolaContainer", next);
        assertEquals(EdicolaContainer.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes itself, so back from the container does not return to it.
        assertTrue(splash.isFinishing());
        // The container is built from the splash screen's own intent, so the extras it passed are
        // kept.
        ActivityController<EdicolaContainer> container = Robolectric.buildActivity(EdicolaContainer.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /** Runs step with the app's endpoint set to url (a closed port, or a path the server answers 404 under), then restores it. */
    public static void withEndpoint(String url, Step step) throws Exception {
        // Saved first so that finally can restore it even when the step throws; the property is
        // expected to be set already.
        String endpoint = System.getProperty("edicola.endpoint");
        System.setProperty("edicola.endpoint", url);
        try {
            step.run();
        } finally {
            System.setProperty("edicola.endpoint", endpoint);
        }
    }

    /**
     * A Runnable that may throw checked exceptions, so a step can call helpers that wait or fail.
     */
    public interface Step {
        void run() throws Exception;
    }

    static List<String> texts(View v, List<String> out) {
        // Walks the tree depth-first in child order and keeps only shown TextViews with text,
        // which also includes buttons.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        // Appends into the caller's list, so the result follows the order the layout holds.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void startShowsNewsstandAndMenuFromServer() throws Exception {
        EdicolaContainer container = start();
        ApplicationDS app = ApplicationDS.getInstance();
        assertFalse(app.isApplicationOffline());
        // The newsstand data is nested as newspaper, then editions, then issues; the first of each
        // must be from the expected newspaper.
        assertEquals("vocevaldora", app.getEdicolaItems().get(0).getEditions().get(0).getIssues().get(0).getNewspaper());
        assertNotNull(app.getLastNewsItems());

        List<String> menu = new ArrayList<>();
        for (MenuItem item : app.getMenuItems())
            if (!item.isDivider()) menu.add(item.getName());
        assertTrue(menu.size() > 3);
        ListView drawer = container.findViewById(R.id.drawer_list);
        // The ListView's adapter counts its header as well, so it holds at least as many rows as
        // there are menu items.
        assertTrue(drawer.getAdapter().getCount() >= app.getMenuItems().size());

        View root = container.getWindow().getDecorView().getRootView();
        List<String> screen = texts(container.findViewById(R.id.fragment_container), new ArrayList<>());
        System.out.println("MENU: " + menu);
        System.out.println("SCREEN: " + screen);
        assertFalse(screen.isEmpty());

        // The plain screen is saved first; the menu is then opened and given a second of looper
        // time to finish its animation before the second shot.
        shot(root, "target/start.png");
        Utils.appMenu.apriMenu();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shot(root, "target/start-menu.png");
    }

    static void shot(View root, String file) throws Exception {
        // The root must already be laid out with a non-zero size, since createBitmap rejects zero
        // sizes.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void newsstandNewsAndAdsModelsGoIntoAnIntent() throws Exception {
        start();
        NewsstandItem item = ApplicationDS.getInstance().getEdicolaItems().get(0);
        Gson gson = new Gson();
        // Each model goes into an Intent, and none may report file descriptors; the three built by
        // Gson from "{}" have every field null, so empty models are covered too.
        for (Parcelable p : new Parcelable[]{item, item.getEditions().get(0), item.getEditions().get(0).getIssues().get(0), ApplicationDS.getInstance().getAdsConfiguration(),
                gson.fromJson("{}", NewsDataModel.class), gson.fromJson("{}", NewsEnclosures.class), gson.fromJson("{}", NewsEnclosureAttributes.class)})
            assertFalse(p.getClass().getSimpleName() + " claims file descriptors", new Intent().putExtra("x", p).hasFileDescriptors());
    }

    @Test
    public void menuGroupsAreSeparatedByDividers() throws Exception {
        start();
        List<MenuItem> items = ApplicationDS.getInstance().getMenuItems();
        int dividers = 0;
        for (MenuItem item : items)
            if (item.isDivider()) dividers++;
        // Three groups from the server (anonymous user): two dividers, none at the end.
        assertEquals(2, dividers);
        // Two dividers split the three groups, none sits at the end, and the first entry is the
        // newsstand.
        assertFalse(items.get(items.size() - 1).isDivider());
        assertEquals(MenuBuilder.ACTION_EDICOLA, items.get(0).getAction());
    }

    @Test
    public void menuHomeEntryShowsTheNewsstand() throws Exception {
        EdicolaContainer container = start();
        // The current fragment is removed first, so the assertion proves the click put SEdicola
        // back.
        container.getSupportFragmentManager().beginTransaction()
                .remove(container.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commitNow();
        ListView drawer = container.findViewById(R.id.drawer_list);
        Utils.appMenu.setSelectedItem(1);
        // Position 1 of the list is the first entry (the header is at 0).
        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SEdicola);
    }

    @Test
    public void newsstandWithOneIssueShowsItAndOneBannerHiddenWithoutFill() throws Exception {
        EdicolaContainer container = start();
        ApplicationDS app = ApplicationDS.getInstance();
        NewsstandItem stand = app.getEdicolaItems().get(0);
        Edition edition = stand.getEditions().get(0);
        // Cuts the data down to one edition with one issue, then stores it back so apriEdicola
        // builds from it.
        edition.setIssues(edition.getIssues().subList(0, 1));
        stand.setEditions(List.of(edition));
        app.setEdicolaItems(List.of(stand));
        // An ad id makes the newsstand create a banner.
        app.getAdsConfiguration().setIdEdicola("banner-edicola");
        container.apriEdicola(false);   // the banner loads at view creation and at resume
        shadowOf(Looper.getMainLooper()).idle();
        // One issue gives exactly one pager page.
        assertEquals(1, ((ViewPager) container.findViewById(R.id.edicola_pager)).getAdapter().getCount());
        ViewGroup ads = container.findViewById(R.id.ad_container);
        // There is one banner even though it loads both at view creation and at resume.
        assertEquals(1, ads.getChildCount());
        assertEquals(View.GONE, ads.getVisibility());   // the stand-in reports no fill
    }

    /** The menu moved to another activity's list (updateAdapter), online and offline. */
    @Test
    public void menuOnAnotherActivityReachesItsEntriesAndFollowsTheLogin() throws Exception {
        start();
        List<MenuItem> clicked = new ArrayList<>();
        // Replaces the click listener so the test records which menu item each list row maps to.
        Utils.appMenu.setOnItemClickListener((item, position) -> clicked.add(item));
        ListView list = otherList();
        MenuItem last = Utils.appMenu.getAdapter().getItem(Utils.appMenu.getAdapter().getCount() - 1);
        // The list's count includes its header, so its last position still maps to the adapter's
        // last item.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(List.of(last), clicked);

        assertEquals(1, list.getHeaderViewsCount());
        // The header is row 0, and its login container is the view that follows the login state.
        View login = list.getAdapter().getView(0, null, list).findViewById(R.id.header_login_menu_container);
        try {
            AppSettings.setToken(list.getContext(), "token");
            AppSettings.setUsername(list.getContext(), "mario.rossi");
            // setLoginButtons reads the settings again; with a token and username set, the login
            // container must be hidden.
            Utils.appMenu.setLoginButtons(list.getContext());
            assertEquals(View.GONE, login.getVisibility());
        } finally {
            // Cleared in finally, so the rest of the test, and other tests, run logged out.
            AppSettings.setToken(list.getContext(), null);
            AppSettings.setUsername(list.getContext(), null);
        }

        // With no menu items the offline menu is used, and since it has no header, position 0 is
        // its first item.
        ApplicationDS.getInstance().setMenuItems(null);   // the offline menu has no header
        list = otherList();
        list.performItemClick(null, 0, 0);
        assertEquals(List.of(last, Utils.appMenu.getAdapter().getItem(0)), clicked);
    }

    private static ListView otherList() {
        // A plain Activity given the container's layout provides a drawer_list for updateAdapter
        // to attach the menu to.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        other.setContentView(R.layout.activity_edicolacontainer);
        Utils.appMenu.updateAdapter(other);
        return other.findViewById(R.id.drawer_list);
    }
}
