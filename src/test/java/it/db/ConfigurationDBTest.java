package it.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.db.models.Bookmark;
import it.db.models.Favorite;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;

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
        assertFalse(db.isFavoriteInArchive(fav));
        assertTrue(db.loadFavorites().isEmpty());
    }

    @Test
    public void downloadedIssueRoundTrip() {
        Issue issue = new Issue();
        issue.setNewspaper("NP");
        issue.setEdition("ED");
        issue.setEditionDescription("Nazionale");
        issue.setIssue("20240105");
        issue.setVersion("3");
        issue.setCoverLow("low.png");
        issue.setPosition(2);
        issue.setReferenceDttm("2024-01-05");
        db.insertDownloadedIssue(issue);

        Issue loaded = db.getDownloadedIssue("NP", "20240105", "ED");
        assertEquals("3", loaded.getVersion());
        assertEquals("low.png", loaded.getCoverLow());
        assertEquals(Integer.valueOf(2), loaded.getPosition());
        assertEquals("2024-01-05", loaded.getReferenceDttm());

        List<NewsstandItem> archived = db.getArchivedIssues();
        assertEquals(1, archived.size());
        assertEquals("Nazionale", archived.get(0).getName());
        assertEquals("20240105", archived.get(0).getEditions().get(0).getIssues().get(0).getIssue());

        assertTrue(db.deleteDownloadedIssue(loaded));
        assertNull(db.getDownloadedIssue("NP", "20240105", "ED"));
        assertTrue(db.getArchivedIssues().isEmpty());
    }

    @Test
    public void bookmarkRoundTrip() {
        Bookmark bookmark = new Bookmark();
        bookmark.setNewspaper("NP");
        bookmark.setEdition("ED");
        bookmark.setIssue("20240105");
        bookmark.setPage("12");
        db.insertBookmark(bookmark);
        assertTrue(bookmark.getID() > 0);

        Bookmark loaded = db.loadBookmark("NP", "20240105", "ED");
        assertEquals("12", loaded.getPage());
        assertEquals(bookmark.getID(), loaded.getID());

        assertTrue(db.deleteBookmark(loaded));
        assertNull(db.loadBookmark("NP", "20240105", "ED"));
    }
}
