/*
 * Tests for the downloaded-editions list, the storage screen and the offline start. serverDown()
 * points the endpoint and deploy system properties at a closed local port, so a start treats the
 * server as out of reach and opens on the downloaded editions. The list, text, menu, swipe and
 * idle helpers come from PreferitiTest. tearDown restores the properties captured at construction
 * and destroys the Downloader, so no test leaks server settings or reader state into the next.
 */
package it.taldalor.edicola.main;

import static it.taldalor.edicola.main.PreferitiTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import it.db.ConfigurationDB;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edizioniscaricate.EdizioniScaricate;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.utils.Utils;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.ReaderToolsTest;
import it.taldalor.flipper.download.Downloader;
import it.valvatec.rest.model.menu.MenuItem;

/**
 * Downloaded editions (open.scaricati), storage (open.memoria) and the offline start: with the
 * server out of reach the app opens on the downloaded editions, which open from the files on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class EdizioniScaricateTest {

    /**
     * Captured when the test instance is built, before any test changes the properties, so
     * tearDown can put them back.
     */
    private final String endpoint = System.getProperty("edicola.endpoint");
    private final String deploy = System.getProperty("edicola.deploy");

    @After
    public void tearDown() {
        Downloader.destroyDownloader();
        System.setProperty("edicola.endpoint", endpoint);
        System.setProperty("edicola.deploy", deploy);
    }

    /** The server stops answering: a closed port for the backend and the deploy host. */
    static void serverDown() {
        // A closed port refuses connections at once, so the start detects the missing server
        // without waiting for a timeout.
        System.setProperty("edicola.endpoint", "http://127.0.0.1:9/api/v1/");
        System.setProperty("edicola.deploy", "http://127.0.0.1:9/deploy/");
    }

    static Fragment shown(EdicolaContainer container) {
        return container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void offlineTheDownloadedIssueIsListedOpensFromDiskAndASwipeDeletesItsFolder() throws Exception {
        // Read once with the server up: the reader keeps its files and records the download.
        ReaderToolsTest.open("nazionale", "20261215", "2026-12-15");
        // Drops the reader's downloader after the online read, so the offline start creates its
        // own.
        Downloader.destroyDownloader();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issues/vocevaldora/20261215/nazionale");
        assertTrue(folder.isDirectory());

        serverDown();
        ActivityController<EdicolaContainer> controller = StartTest.startController();
        EdicolaContainer container = controller.get();
        assertTrue(ApplicationDS.getInstance().isApplicationOffline());
        // With the server out of reach, the app opens directly on the downloaded editions.
        assertTrue(shown(container) instanceof EdizioniScaricate);
        RecyclerView list = list(container);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Nazionale", text(row, R.id.favourite_item_title));
        // The date column is formatted from the issue's compact code.
        assertEquals("15/12/2026", text(row, R.id.favourite_item_page_number));

        row.findViewById(R.id.favourite_item_title).performClick();
        Intent toReader = shadowOf(container).getNextStartedActivity();
        assertEquals(Flipper.class.getName(), toReader.getComponent().getClassName());
        assertEquals("20261215", toReader.getStringExtra("issue"));
        // The container is paused and stopped as it would be under the reader, and is brought back
        // after the reader has run.
        controller.pause().stop();
        // Page 1 is laid out from the files on disk.
        ReaderToolsTest.reader(toReader);
        Downloader.destroyDownloader();
        controller.restart().resume();
        idle(0);

        // Swiping the row away removes the list entry, its database row and its folder, and the
        // empty-list view appears.
        swipeLeft(list(container), 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(new ConfigurationDB(container).getDownloadedIssue("vocevaldora", "20261215", "nazionale"));
        assertFalse(folder.exists());
        assertTrue(container.findViewById(R.id.container_vuoto).isShown());
    }

    /**
     * Checks that the app is offline and that the drawer holds exactly the offline menu, with the
     * downloaded-editions action first.
     */
    static void assertOfflineMenu(EdicolaContainer container) {
        assertTrue(ApplicationDS.getInstance().isApplicationOffline());
        ListView drawer = container.findViewById(R.id.drawer_list);
        assertEquals(MenuBuilder.createOfflineMenu().size(), drawer.getAdapter().getCount());
        assertEquals(MenuBuilder.ACTION_SCARICATI, ((MenuItem) drawer.getAdapter().getItem(0)).getAction());
    }

    @Test
    public void offlineTheMenuIsTheOfflineOneWhoseOnlineEntryReloadsThroughSplashScreen() throws Exception {
        serverDown();
        EdicolaContainer container = StartTest.start();
        assertOfflineMenu(container);
        // The properties are restored before the online entry is tapped, so the reload through the
        // splash screen can reach the server.
        System.setProperty("edicola.endpoint", endpoint);
        System.setProperty("edicola.deploy", deploy);
        menu(container, MenuBuilder.ACTION_OFFLINE);
        // The online entry finishes the container and restarts from SplashScreen.
        assertTrue(container.isFinishing());
        assertEquals(SplashScreen.class.getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());

        EdicolaContainer online = StartTest.start();
        assertFalse(ApplicationDS.getInstance().isApplicationOffline());
        assertFalse(shown(online) instanceof EdizioniScaricate);
        ListView drawer = online.findViewById(R.id.drawer_list);
        // The online menu has more entries than the offline one.
        assertTrue(drawer.getAdapter().getCount() > MenuBuilder.createOfflineMenu().size());

        // Started again in the same process with the server out of reach: the offline menu again.
        serverDown();
        assertOfflineMenu(StartTest.start());
    }

    @Test
    public void storageShowsTheIssuesSizeAndFreeingItEmptiesTheList() throws Exception {
        // A 16 GB device (blocks of 4 kB).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        EdicolaContainer container = StartTest.start();
        ArchivioTest.downloaded(container, "nazionale", "Nazionale", "20261215", "15 dicembre 2026");
        File folder = new File(container.getFilesDir(), "issues/vocevaldora/20261215/nazionale");
        // setLength makes a 3 MB page file without writing its content, and the storage screen
        // counts it as 3 Mb used.
        try (RandomAccessFile page = new RandomAccessFile(new File(folder, "1.pdf"), "rw")) {
            page.setLength(3 * 1024 * 1024);
        }

        menu(container, MenuBuilder.ACTION_MEMORIA);
        assertEquals("16", text(container.findViewById(R.id.lay_info_box), R.id.txt_spazio_totale_device));
        assertEquals("occupati: 3 Mb", text(container.findViewById(R.id.lay_info_box), R.id.txt_descrizione_spazio_occupato));
        assertEquals("16 Gb disponibili", text(container.findViewById(R.id.lay_info_box), R.id.txt_descrizione_spazio_totale));

        // This button opens the downloaded editions as a back-stack entry, and the menu's
        // selection is cleared to -1.
        container.findViewById(R.id.btn_preferiti).performClick();
        idle(0);
        assertTrue(shown(container) instanceof EdizioniScaricate);
        assertEquals(1, container.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(-1, Utils.appMenu.getSelectedItem());
        RecyclerView list = list(container);
        assertEquals(1, list.getChildCount());
        // Edit mode, select all, delete, then confirm with the dialog's neutral button, which
        // deletes the issue's folder as well.
        container.findViewById(R.id.btn_favorite_modifica).performClick();
        container.findViewById(R.id.btn_favorite_seleziona_tutti).performClick();
        container.findViewById(R.id.btn_favorite_elimina).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Nessuna edizione scaricata", text(container.findViewById(R.id.fragment_container), R.id.container_vuoto));
        assertFalse(folder.exists());

        // Reopening the storage screen recomputes the used space, now 0 Mb.
        menu(container, MenuBuilder.ACTION_MEMORIA);
        assertEquals("occupati: 0 Mb", text(container.findViewById(R.id.lay_info_box), R.id.txt_descrizione_spazio_occupato));
    }
}
