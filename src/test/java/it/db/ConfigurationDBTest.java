/*
 * Robolectric test of the favourite round trip in ConfigurationDB. It inserts one favourite, loads
 * it back, checks the stored fields and the two changes made on load, then deletes it and checks
 * the table is empty. Each test gets a fresh ConfigurationDB on the Robolectric application, whose
 * storage starts empty for every test, so a size of exactly 1 holds.
 */
package it.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.db.models.Favorite;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationDBTest {

    private ConfigurationDB db;

    @Before
    public void setUp() {
        db = new ConfigurationDB(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favoriteRoundTrip() {
        Favorite fav = new Favorite();
        fav.setNewspaper("NP");
        fav.setEdition("ED");
        // Issue 20240105 and page 7 are stored together in one column as "20240105--7".
        fav.setIssue("20240105");
        fav.setVersion("1");
        fav.setArticle_id(42);
        fav.setHeadline("Titolo");
        fav.setSubhead("Occhiello");
        fav.setCaption("Didascalia");
        fav.setPage_number(7);
        fav.setPathImage("mainCover--cover.png");
        db.insertFavorite(fav);
        assertTrue(db.isFavoriteInArchive(fav));

        List<Favorite> all = db.loadFavorites();
        assertEquals(1, all.size());
        Favorite loaded = all.get(0);
        assertEquals("Titolo", loaded.getHeadline());
        assertEquals("Occhiello", loaded.getSubhead());
        assertEquals("Didascalia", loaded.getCaption());
        // data is stored as "<issue>--<page>" and split back on load
        assertEquals("20240105", loaded.getData());
        assertEquals(7, loaded.getPage_number());
        // the "mainCover--" prefix marks a favourite without an image of its own
        assertEquals("cover.png", loaded.getPathImage());
        assertTrue(loaded.isNoImage);

        // Preferiti deletes the loaded object
        assertTrue(db.deleteFavorite(loaded));
        // The original object is no longer found, so deleting the loaded copy removed the same row
        // the insert wrote.
        assertFalse(db.isFavoriteInArchive(fav));
        assertTrue(db.loadFavorites().isEmpty());
    }
}
