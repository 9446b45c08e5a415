/*
 * Reads an issue's article database from a file path: full-text article search, one article's
 * elements, signature and images, and the page geometry of elements, images, signatures and page
 * jumps. Each method opens its own connection to the file, runs one query and closes it.
 * loadArticle and searchArticles call private helpers that open further connections to the same
 * file while their own are still open. Results come back as new model objects in lists, ordered by
 * page or priority.
 */
package it.taldalor.utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.db.models.Article;
import it.db.models.Favorite;
import it.valvatec.rest.model.geometry.Geometry;
import it.valvatec.rest.model.geometry.GeometryElement;
import it.valvatec.rest.model.geometry.GeometryJump;

import java.util.LinkedList;

public class SQLiteTimoneHelper {
    private static final String TAG = "SQLiteTimoneHelper";

    public static LinkedList<Favorite> searchArticles(String path, String query) {
        LinkedList<Favorite> result = new LinkedList<>();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // The query is bound as the MATCH argument, so SQLite parses it as a full-text expression
        // and its operators take effect; rows come in ascending page order.
        Cursor cr = db.rawQuery("SELECT * FROM article_fts WHERE article_fts MATCH(?) ORDER BY page ASC;", new String[]{String.valueOf(query)});

        if (cr.moveToFirst()) {

            do {
                // Per-row try: a row that fails to map is skipped and the loop goes on with the
                // next one.
                try {

                    Favorite fav = new Favorite();
                    fav.setArticle_id(cr.getInt(cr.getColumnIndex("article_id")));
                    fav.setHeadline(cr.getString(cr.getColumnIndex("headline")));
                    fav.setSubhead(cr.getString(cr.getColumnIndex("subhead")));
                    fav.setSubheading(cr.getString(cr.getColumnIndex("subheading")));
                    fav.setText(cr.getString(cr.getColumnIndex("text")));
                    fav.setSignature(cr.getString(cr.getColumnIndex("signature")));
                    fav.setPage_number(cr.getInt(cr.getColumnIndex("page")));

                    // The favourite is added before the image lookup, so if that lookup throws,
                    // the article stays in the result with no image path.
                    result.add(fav);
                    // Opens another connection for every matching row; the path is null when the
                    // article has no image.
                    fav.setPathImage(getFirstImage(path, fav.getArticle_id()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            while (cr.moveToNext());
        }
        db.close();
        cr.close();

        return result;
    }

    /**
     * The returned Article has its id set even when no element rows exist; elements are added in
     * ascending priority together with their type_id.
     */
    public static Article loadArticle(String path, int article_id) {
        Article art = new Article();
        art.setId(article_id);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cr = db.rawQuery("SELECT element.content as content, element.priority as priority, element.type_id as type_id, element_type.name as type FROM element INNER JOIN element_type ON element_type.id = element.type_id WHERE article_id = ? ORDER BY priority ASC", new String[]{String.valueOf(article_id)});

        if (cr.moveToFirst()) {
            do {
                String value = cr.getString(cr.getColumnIndex("content"));
                art.addElement(cr.getInt(cr.getColumnIndex("type_id")), value);
            } while (cr.moveToNext());
        }
        // Both helpers open their own connections while this one is still open.
        loadSignature(path, art);
        loadArticleImages(path, art);
        db.close();
        cr.close();
        return art;
    }

    private static void loadSignature(String path, Article art) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cr = db.rawQuery("SELECT content FROM signature WHERE article_id = ? ORDER BY priority ASC;", new String[]{String.valueOf(art.getId())});

        if (cr.moveToFirst()) {
            // Only the first signature by priority is kept; with none, the article's signature is
            // left as it was.
            art.setSignature(cr.getString(cr.getColumnIndex("content")));
        }

        db.close();
        cr.close();
    }

    /**
     * Returns the path of the image with the lowest priority, or null when the article has none.
     */
    private static String getFirstImage(String path, int article_id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cr = db.rawQuery("SELECT path FROM image WHERE article_id = ? ORDER BY priority ASC;", new String[]{String.valueOf(article_id)});

        String image_path = null;
        if (cr.moveToFirst()) {
            image_path = cr.getString(cr.getColumnIndex("path"));
        }

        db.close();
        cr.close();
        return image_path;
    }

    private static void loadArticleImages(String path, Article art) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cr = db.rawQuery("SELECT path, caption, priority FROM image WHERE article_id = ? ORDER BY priority ASC;", new String[]{String.valueOf(art.getId())});

        if (cr.moveToFirst()) {
            do {
                String image_path = cr.getString(cr.getColumnIndex("path"));
                String caption = cr.getString(cr.getColumnIndex("caption"));
                // Images are added in ascending priority, each keeping its priority, path and
                // caption.
                art.addImage(cr.getInt(cr.getColumnIndex("priority")), image_path, caption);
            } while (cr.moveToNext());
        }

        db.close();
        cr.close();
    }

    /**
     * Returns geometry in ascending priority; on any exception the list built so far is returned,
     * which may be empty or partial.
     */
    public static LinkedList<Geometry> loadGeometry(String path) {
        LinkedList<Geometry> list = new LinkedList<Geometry>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // UNION ALL pairs columns by position and takes names from the first select, so the
            // jump table's columns plus the three literals must line up with the geometry columns
            // followed by article_id and jump.
            Cursor cr = db.rawQuery("select * from ( SELECT TBL_ELEMENT.*, 0 AS 'jump' FROM  ( select geometry_element.*, element.article_id from geometry_element inner join element on element.id = geometry_element.element_id union all select geometry_image.*, image.article_id from geometry_image inner join image on image.id = geometry_image.element_id union all select geometry_signature.*, signature.article_id from geometry_signature inner join signature on signature.id = geometry_signature.element_id ) as TBL_ELEMENT union all SELECT jump.*, '', 1 as priority, 1 as 'jump' FROM jump) AS TBL_GEOMETRY ORDER BY TBL_GEOMETRY.priority ASC", null);

            if (cr.moveToFirst()) {
                do {
                    Geometry instance;
                    // The jump flag picks the subclass; for jump rows the element_id column is
                    // read as the source page and the page column as the target page.
                    if (cr.getInt(cr.getColumnIndex("jump")) == 1) {
                        GeometryJump geometryJump = new GeometryJump();
                        geometryJump.setPage(cr.getInt(cr.getColumnIndex("element_id")));
                        geometryJump.setTo_page(cr.getInt(cr.getColumnIndex("page")));
                        instance = geometryJump;
                    } else {
                        GeometryElement geometryElement = new GeometryElement();
                        geometryElement.setArticle_id(cr.getInt(cr.getColumnIndex("article_id")));
                        geometryElement.setElement(cr.getInt(cr.getColumnIndex("element_id")));
                        geometryElement.setPage(cr.getInt(cr.getColumnIndex("page")));
                        instance = geometryElement;
                    }

                    // Fields common to both kinds are set after the branch, whichever subclass was
                    // built.
                    instance.setJump(cr.getInt(cr.getColumnIndex("jump")) == 1);
                    instance.setPriority(cr.getInt(cr.getColumnIndex("priority")));
                    instance.setId(cr.getInt(cr.getColumnIndex("id")));
                    instance.setX(cr.getDouble(cr.getColumnIndex("x")));
                    instance.setY(cr.getDouble(cr.getColumnIndex("y")));
                    instance.setWidth(cr.getDouble(cr.getColumnIndex("width")));
                    instance.setHeight(cr.getDouble(cr.getColumnIndex("height")));

                    list.add(instance);
                } while (cr.moveToNext());
            }

            db.close();
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
