/*
 * Keeps three local SQLite tables, for downloaded issues, page bookmarks and favorite articles,
 * behind one SQLiteOpenHelper. Each public method gets the helper's database itself, runs one
 * query or write, and maps rows to or from the model objects. Most methods close the database
 * before returning, so callers hold no connection between calls. The schema is built in onCreate
 * and rebuilt by dropping every table when the stored version is below DATABASE_VERSION. The
 * column checks patch downloaded_issues in place with ALTER TABLE. Rows have no unique key beyond
 * ID, so lookups match on newspaper, edition and issue (plus article id and version for
 * favorites), and single-row lookups return the first match.
 */
package it.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.db.models.Bookmark;
import it.db.models.Favorite;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.taldalor.utility.DSLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This is a class for manipulating SQLLite DataBase locally
 */
public class ConfigurationDB extends SQLiteOpenHelper {

    /**
     * Log tag shared by the Log and DSLog calls in this class.
     */
    private static final String TAG = "ConfigurationDB";
    /**
     * ATTENTION: the database version affects whether the onCreate or onUpgrade method is called
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * the name of the database
     */
    private static final String DATABASE_NAME = "db_configuration";

    /**
     * for the table to store the favorites
     */
    public static final String TABLE_FAVORITES = "favorites";

    /**
     * for the table to store the downloaded issues.<br/>
    */
    public static final String TABLE_ISSUE = "downloaded_issues";

    /**
     * for the table to store the bookmarks
     */
    private static final String TABLE_BOOKMARK = "bookmark";

    /**
     * Constructor
     *
     * @param context context of the activity calling for it
     */
    public ConfigurationDB(Context context){
        // Passes a null cursor factory so default cursors are used. SQLiteOpenHelper opens or
        // creates the file only on the first getReadableDatabase or getWritableDatabase call, and
        // at that point compares the stored version with DATABASE_VERSION to choose onCreate,
        // onUpgrade or onDowngrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public boolean isTableExists(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // sqlite_master has one row per schema object, with the owning table in tbl_name, so a
        // table with indexes yields several rows. DISTINCT reduces them to one, and any row at all
        // means the table exists. The = comparison is exact, so the letter case of the name must
        // match.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public boolean isColumnExists(String tableName,  String columnName){
        boolean isExists = false;
        Cursor cursor = this.getReadableDatabase().rawQuery("PRAGMA table_info(" +tableName+")", null);
        while (cursor.moveToNext()) {
            int nameIndex = cursor.getColumnIndex("name");
            // The index check covers a result without a name field, where getColumnIndex gives -1
            // and the row is skipped.
            if(nameIndex >= 0 && cursor.getString(nameIndex).equals(columnName)){
                isExists = true;
                break;
            }
        }
        cursor.close();
        return isExists;
    }

    public void addColumnToTable(String tableName, String columnName, String columnDefinition){
        SQLiteDatabase db = this.getWritableDatabase();
        // Table and column names are joined into the statement text, since SQLite cannot bind
        // identifiers. ALTER TABLE on a table that does not exist throws SQLException to the
        // caller.
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnDefinition);
        db.close();
    }

    public void checkAndCreateColumn(String tableName, String columnName, String type){
        // The schema is read before each add, so repeated calls add a column at most once. A table
        // that onCreate already built with the column is left untouched.
        if(!isColumnExists(tableName, columnName)){
            Log.w(TAG, "Adding missing '"+columnName+"' column to table "+tableName+" ...");
            addColumnToTable(tableName, columnName, type);
        }
    }


    public void checkAndCreateColumnsForDownloadedIssues(){
        // Brings an existing downloaded_issues table up to every non-ID column that
        // insertDownloadedIssue writes and fillArchivedIssue reads by name. Each column costs one
        // schema read and, when it is missing, one ALTER TABLE that opens and closes the writable
        // database. The table itself must already exist.
        String tableName = TABLE_ISSUE;
        checkAndCreateColumn(tableName, "newspaper_description", "TEXT");
        checkAndCreateColumn(tableName, "issue", "TEXT");
        checkAndCreateColumn(tableName, "issue_description", "TEXT");
        checkAndCreateColumn(tableName, "edition", "TEXT");
        checkAndCreateColumn(tableName, "edition_description", "TEXT");
        checkAndCreateColumn(tableName, "version", "TEXT");
        checkAndCreateColumn(tableName, "cover_path_low", "TEXT");
        checkAndCreateColumn(tableName, "cover_path_high", "TEXT");
        checkAndCreateColumn(tableName, "position", "INTEGER");
        checkAndCreateColumn(tableName, "issue_date", "TEXT");
        checkAndCreateColumn(tableName, "newspaper", "TEXT");
    }

    /**
     * this method is invoked when the version is changed
     * <p>
     * an upgrade is always feasible
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Tables are dropped, not altered, so going from stored version 1 to DATABASE_VERSION 2
        // erases all downloaded-issue records, bookmarks and favorites before onCreate builds
        // empty tables. IF EXISTS keeps the drop from failing for a table that was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ISSUE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);

        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The default SQLiteOpenHelper downgrade throws. Overriding it lets the database open with
        // a lower DATABASE_VERSION than the stored one, with the tables left as they are.
        db.setVersion(oldVersion);
    }

    /**
     * Create the tables if these do not exist
     *
     * @param db the database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each favorite stores its own copy of the article text and metadata. The data column
        // holds the issue and page number joined by '--', as written by insertFavorite.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ( " +
                "ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, " +
                "pathDB                TEXT, " +
                "newspaper             TEXT, " +
                "newspaper_description TEXT, " +
                "edition               TEXT, " +
                "edition_description   TEXT, " +
                "issue                 TEXT, " +
                "issue_description     TEXT, " +
                "version               TEXT, " +
                "article_id            INTEGER, " +
                "text                  TEXT, " +
                "headline              TEXT, " +
                "subheading            TEXT, " +
                "signature             TEXT, " +
                "path_image            TEXT, " +
                "subhead               TEXT, " +
                "caption               TEXT, " +
                "data                  TEXT  " +

                ");");

        // This column list must stay in step with checkAndCreateColumnsForDownloadedIssues, which
        // adds the same columns to tables that lack them, and with fillArchivedIssue, which reads
        // each column by name.
        db.execSQL("CREATE TABLE " + TABLE_ISSUE + " ( " +
                "ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, " +
                "newspaper             TEXT, " +
                "newspaper_description TEXT, " +
                "issue                 TEXT, " +
                "issue_description     TEXT, " +
                "edition               TEXT, " +
                "edition_description   TEXT, " +
                "version               TEXT, " +
                "cover_path_low        TEXT, " +
                "cover_path_high       TEXT, " +
                "position           INTEGER, " +
                "issue_date            TEXT  " +
                ");");


        // One page per row, looked up by newspaper, issue and edition in loadBookmark. Nothing
        // prevents two rows for the same issue.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " ( " +
                "ID        INTEGER        PRIMARY KEY AUTOINCREMENT, " +
                "newspaper TEXT, " +
                "edition   TEXT, " +
                "issue     TEXT, " +
                "page      TEXT  " +
                ");");
        DSLog.d(TAG, "CREATED TABLES: bookmark - downloaded_issues - favorites");
    }

    /**
     * Returns true whenever execSQL completes, including when no row matched; a failing statement
     * throws instead. Every row sharing the three values is removed, duplicates included.
     */
    public boolean deleteDownloadedIssue(Issue issue){
        SQLiteDatabase db = this.getWritableDatabase();
        // Issue codes are dates shared by the editions, so the row is matched as getDownloadedIssue does.
        db.execSQL("DELETE FROM " + TABLE_ISSUE + " WHERE newspaper = ? AND issue = ? AND edition = ?", new Object[] {issue.getNewspaper(), issue.getIssue(), issue.getEdition()});
        return true;
    }

    /**
     * Adds a new row on every call with no check for an existing one. Saving the same issue twice
     * leaves two rows, and getDownloadedIssue returns the first while deleteDownloadedIssue
     * removes both.
     */
    public boolean insertDownloadedIssue(Issue issue)  {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("newspaper", issue.getNewspaper());
        contentValues.put("newspaper_description", issue.getNewspaperDescription());
        contentValues.put("edition", issue.getEdition());
        contentValues.put("edition_description", issue.getEditionDescription());
        contentValues.put("issue", issue.getIssue());
        contentValues.put("issue_description", issue.getIssueDescription());
        contentValues.put("version", issue.getVersion());
        contentValues.put("cover_path_low", issue.getCoverLow());
        contentValues.put("cover_path_high", issue.getCoverHigh());
        contentValues.put("position", issue.getPosition());
        // The issue's reference date string goes into issue_date, and fillArchivedIssue reads it
        // back into the same field.
        contentValues.put("issue_date", issue.getReferenceDttm());
        // SQLiteDatabase.insert returns -1 rather than throwing on a failed write. The result is
        // not read here, and true is returned in both cases.
        db.insert(TABLE_ISSUE, null, contentValues);
        db.close();
        DSLog.d(TAG, "insertDownloadedIssue: " + issue);
        return true;
    }

    /**
     * Builds one NewsstandItem per downloaded row. The outer query lists each distinct
     * edition_description, and the inner query fetches that edition's rows by issue descending.
     * Each row is wrapped in its own Edition and NewsstandItem named after the description. Two
     * rows described X and one described Y give three items: two named X, in issue order, and one
     * named Y.
     */
    public List<NewsstandItem> getArchivedIssues() {
        List<NewsstandItem> newsstandItemList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT edition_description FROM " + TABLE_ISSUE , null);
        if(cursor != null && cursor.moveToFirst()){
            do {
                String editionDescription = cursor.getString(cursor.getColumnIndex("edition_description"));
                // issue is TEXT, so DESC compares strings: 'B2' sorts before 'B10' because '2' is
                // greater than '1'.
                Cursor cursorIssueByEdition = db.rawQuery("SELECT * FROM " + TABLE_ISSUE + " WHERE edition_description = ? ORDER BY issue DESC", new String[]{editionDescription});
                if(cursorIssueByEdition != null && cursorIssueByEdition.moveToFirst()){
                    do {
                        // A fresh list, Edition and NewsstandItem are built for each row, so every
                        // item carries exactly one issue.
                        ArrayList<Issue>  issuesByEdition = new ArrayList<>();
                        NewsstandItem newsstandItem = new NewsstandItem();
                        newsstandItem.setName(editionDescription);
                        issuesByEdition.add(fillArchivedIssue(cursorIssueByEdition));
                        Edition edition = new Edition();
                        edition.setIssues(issuesByEdition);
                        ArrayList<Edition> editions = new ArrayList<>();
                        editions.add(edition);
                        newsstandItem.setEditions(editions);
                        newsstandItemList.add(newsstandItem);

                    } while (cursorIssueByEdition.moveToNext());
                }
                // Each inner cursor is closed before the outer cursor advances, so at most two
                // cursors are open at once.
                cursorIssueByEdition.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closing the helper's database here means the next method call reopens it through
        // getReadableDatabase or getWritableDatabase.
        db.close();
        return newsstandItemList;
    }

    /**
     * Maps the row under the cursor onto a new Issue. The cursor must already sit on a row that
     * has all eleven columns, which checkAndCreateColumnsForDownloadedIssues ensures for older
     * tables. getArchivedIssues and getDownloadedIssue share it, so both return issues filled the
     * same way.
     */
    private Issue fillArchivedIssue(Cursor cursor) {
        Issue issue = new Issue();
        issue.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
        issue.setNewspaperDescription(cursor.getString(cursor.getColumnIndex("newspaper_description")));
        issue.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
        issue.setEditionDescription(cursor.getString(cursor.getColumnIndex("edition_description")));
        issue.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
        issue.setIssueDescription(cursor.getString(cursor.getColumnIndex("issue_description")));
        issue.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        issue.setCoverLow(cursor.getString(cursor.getColumnIndex("cover_path_low")));
        issue.setCoverHigh(cursor.getString(cursor.getColumnIndex("cover_path_high")));
        issue.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        issue.setReferenceDttm(cursor.getString(cursor.getColumnIndex("issue_date")));
        return issue;
    }

    public Issue getDownloadedIssue(String newspaper, String issue, String edition){
        Issue downloadedIssue = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns null when no row has all three values. With duplicate rows, the first row the
        // cursor yields is used.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ISSUE + " WHERE newspaper = ? AND issue = ? AND edition = ?", new String[]{newspaper, issue, edition});
        if (cursor != null && cursor.moveToFirst()) {
            downloadedIssue = fillArchivedIssue(cursor);
        }
        cursor.close();
        db.close();
        DSLog.d(TAG, "getDownloadedIssue: " + downloadedIssue);
        return downloadedIssue;
    }

    /**
     * Checks if A bookmark exists to the table
     *
     * @param np  the newspaper
     * @param issueStr the issue
     * @param ed  the edition
     * @return  the requested bookmark if it exists, <b>null</b> otherwise
     */
    public Bookmark loadBookmark(final String np, final String issueStr, final String ed) {

        SQLiteDatabase db = this.getReadableDatabase();

        Bookmark bo = null;
        // Only the first matching row becomes the Bookmark, including its ID, so the result can go
        // straight to deleteBookmark; null means no bookmark for that issue. Note the argument
        // order is newspaper, issue, edition.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOKMARK + " WHERE newspaper = ? AND issue = ? AND edition = ?", new String[]{np, issueStr, ed});
        if (cursor != null && cursor.moveToFirst()) {
            bo = new Bookmark();
            bo.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
            bo.setPage(cursor.getString(cursor.getColumnIndex("page")));
            bo.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
            bo.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
            bo.setID(cursor.getInt(cursor.getColumnIndex("ID")));
        }
        cursor.close();
        db.close();
        DSLog.d(TAG, "Loaded: " + bo);
        return bo;
    }

    /**
     * Add a bookmark to the local database
     *
     * @param bk the bookmark
     * @return always true
     */
    public boolean insertBookmark(Bookmark bk) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("newspaper", bk.getNewspaper());
        contentValues.put("edition", bk.getEdition());
        contentValues.put("issue", bk.getIssue());
        contentValues.put("page", bk.getPage());

        // The new row id (or -1 on failure) is cast to int and stored on the bookmark, because
        // deleteBookmark matches on ID alone. For example, insert returns 7, bk.getID() becomes 7,
        // and deleteBookmark(bk) deletes WHERE ID = '7'.
        long ID = db.insert(TABLE_BOOKMARK, null, contentValues);
        bk.setID((int) ID);
        db.close();
        DSLog.d(TAG, "insertBookmark: newspaper: " + bk.getNewspaper() +
                " edition: " + bk.getEdition() +
                " issue: " + bk.getIssue() +
                " page: " + bk.getPage());
        return true;
    }


    /**
     * Add a favorite to the local database
     *
     * @param fav the ArchivedFavorite
     * @return always true
     */
    public boolean insertFavorite(Favorite fav) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        // No duplicate check is done here; isFavoriteInArchive reports whether a row with the same
        // five-field key is already stored.
        contentValues.put("pathDB", fav.getPathDB());
        contentValues.put("newspaper", fav.getNewspaper());
        contentValues.put("newspaper_description", fav.getNewspaper_description());
        contentValues.put("edition", fav.getEdition());
        contentValues.put("edition_description", fav.getEdition_description());
        contentValues.put("issue", fav.getIssue());
        contentValues.put("issue_description", fav.getIssue_description());
        contentValues.put("version", fav.getVersion());
        contentValues.put("article_id", fav.getArticle_id());
        contentValues.put("text", fav.getText());
        contentValues.put("headline", fav.getHeadline());
        contentValues.put("subheading", fav.getSubheading());
        contentValues.put("subhead", fav.getSubhead());

        // path_image is stored as given, including any 'mainCover--' prefix, which loadFavorites()
        // strips and turns into isNoImage.
        contentValues.put("path_image", fav.getPathImage());
        contentValues.put("signature", fav.getSignature());
        contentValues.put("caption", fav.getCaption());
        // Issue A12 on page 5 is stored as 'A12--5'; loadFavorites() splits it back into data
        // 'A12' and page number 5.
        contentValues.put("data", fav.getIssue() + "--" + fav.getPage_number());

        db.insert(TABLE_FAVORITES, null, contentValues);
        db.close();
        DSLog.d(TAG, "insertFavorite: " + fav);
        return true;
    }


    public boolean isFavoriteInArchive(Favorite fav) {
        SQLiteDatabase db = this.getReadableDatabase();
        // A favorite is identified by article id, newspaper, edition, issue and version, the same
        // key deleteFavorite uses. The int article id is bound as a string.
        Cursor cursor = db.rawQuery("SELECT ID FROM " + TABLE_FAVORITES + " WHERE article_id = ? AND newspaper = ? AND edition = ? AND issue = ? AND version = ?", new String[]{String.valueOf(fav.getArticle_id()), fav.getNewspaper(), fav.getEdition(), fav.getIssue(), fav.getVersion()});
        // Only existence matters, so only ID is selected and the first row is enough.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return true;
        }
        db.close();
        cursor.close();
        return false;
    }

    /**
     * Remove a favorite from the local database
     * <p>
     *
     * @param fav the favorite
     * @return whether the deletion was done
     */
    public boolean deleteFavorite(Favorite fav) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Returns false only when execSQL throws; a delete that matches nothing still returns
            // true. All rows sharing the key are removed, and the finally block closes the
            // database on both paths.
            db.execSQL("DELETE FROM " + TABLE_FAVORITES + " WHERE article_id = ? AND newspaper = ? AND edition = ? AND issue = ? AND version = ?",   new String[] {String.valueOf(fav.getArticle_id()), fav.getNewspaper(), fav.getEdition(), fav.getIssue(), fav.getVersion()} );
        } catch (Exception ex) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Loads the favorites of an issue
     *
     * @param np newspaper
     * @param ed edition
     * @param issueStr issue
     * @return a LinkedList
     */
    public LinkedList<Favorite> loadFavorites(String np, String ed, final String issueStr) {


        LinkedList<Favorite> output = new LinkedList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // The argument order is newspaper, edition, issue, unlike loadBookmark. This overload
        // fills neither subhead, caption, data nor page number, and it keeps path_image with any
        // 'mainCover--' prefix. The two overloads therefore return differently filled favorites
        // for the same row.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FAVORITES + " WHERE newspaper = ? AND edition = ? AND issue = ? ORDER BY issue DESC",  new String[]{np, ed, issueStr} );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Favorite fav = new Favorite();
                fav.setArticle_id(cursor.getInt(cursor.getColumnIndex("article_id")));
                fav.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
                fav.setNewspaper_description(cursor.getString(cursor.getColumnIndex("newspaper_description")));
                fav.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
                fav.setEdition_description(cursor.getString(cursor.getColumnIndex("edition_description")));
                fav.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
                fav.setIssue_description(cursor.getString(cursor.getColumnIndex("issue_description")));
                fav.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                fav.setPathImage(cursor.getString(cursor.getColumnIndex("path_image")));
                fav.setPathDB(cursor.getString(cursor.getColumnIndex("pathDB")));
                fav.setText(cursor.getString(cursor.getColumnIndex("text")));
                fav.setHeadline(cursor.getString(cursor.getColumnIndex("headline")));
                fav.setSubheading(cursor.getString(cursor.getColumnIndex("subheading")));
                fav.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                output.add(fav);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return output;
    }

    /**
     * Loads all the favorites
     *
     * @return  the linked list of favorite
     */
    public LinkedList<Favorite> loadFavorites() {

        LinkedList<Favorite> output = new LinkedList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // All favorites, sorted by issue text descending. An empty argument array is passed
        // because the query has no placeholders.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FAVORITES + " ORDER BY issue DESC", new String[] {} );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Favorite fav = new Favorite();
                fav.setArticle_id(cursor.getInt(cursor.getColumnIndex("article_id")));
                fav.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
                fav.setNewspaper_description(cursor.getString(cursor.getColumnIndex("newspaper_description")));
                fav.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
                fav.setEdition_description(cursor.getString(cursor.getColumnIndex("edition_description")));
                fav.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
                fav.setIssue_description(cursor.getString(cursor.getColumnIndex("issue_description")));
                fav.setVersion(cursor.getString(cursor.getColumnIndex("version")));

                String pathImage = cursor.getString(cursor.getColumnIndex("path_image"));
                // A 'mainCover--' prefix marks a favorite without an article image:
                // 'mainCover--c.jpg' becomes path 'c.jpg' with isNoImage set. Other paths pass
                // through unchanged, and isNoImage is not set here.
                if (pathImage != null && pathImage.startsWith("mainCover--")) {
                    pathImage = pathImage.replace("mainCover--", "");
                    fav.isNoImage = true;
                }
                fav.setPathImage(pathImage);

                fav.setPathDB(cursor.getString(cursor.getColumnIndex("pathDB")));
                fav.setText(cursor.getString(cursor.getColumnIndex("text")));
                fav.setHeadline(cursor.getString(cursor.getColumnIndex("headline")));
                fav.setSubheading(cursor.getString(cursor.getColumnIndex("subheading")));
                fav.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                fav.setSubhead(cursor.getString(cursor.getColumnIndex("subhead")));
                fav.setCaption(cursor.getString(cursor.getColumnIndex("caption")));

                // stored as "<issue>--<page number>"
                String data = cursor.getString(cursor.getColumnIndex("data"));
                int pageNumber = 0;

                // A null or separator-free value is kept as data with page 0. A non-numeric part
                // after the separator makes Integer.parseInt throw NumberFormatException.
                if (data != null && data.contains("--")) {
                    pageNumber = Integer.parseInt(data.split("--")[1]);
                    data = data.split("--")[0];
                }

                fav.setData(data);
                fav.setPage_number(pageNumber);

                output.add(fav);
            } while (cursor.moveToNext());

        }

        db.close();
        cursor.close();
        return output;
    }

    /**
     * Remove a bookmark from the local database
     *
     * @param b the bookmark
     * @return whether the deletion was done
     */
    public boolean deleteBookmark(final Bookmark b) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Matches on ID only, so the bookmark must carry the row id set by insertBookmark or
            // read by loadBookmark. Returns false only if execSQL throws; matching no row still
            // returns true.
            db.execSQL("DELETE FROM " + TABLE_BOOKMARK + " WHERE ID = ?", new String[]{String.valueOf(b.getID())});
        } catch (Exception ex) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Creates the favorites table
     */
    public void createFavoritesTable() {

        // getReadableDatabase normally returns the same writable database as getWritableDatabase,
        // which is what lets a CREATE run through it.
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // Plain CREATE TABLE, so calling this when favorites already exists throws
            // SQLException, which is logged and ends the method; isTableExists can be checked
            // first. The column list repeats onCreate's and must stay identical to it.
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ( " +
                    "ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, " +
                    "pathDB                TEXT, " +
                    "newspaper             TEXT, " +
                    "newspaper_description TEXT, " +
                    "edition               TEXT, " +
                    "edition_description   TEXT, " +
                    "issue                 TEXT, " +
                    "issue_description     TEXT, " +
                    "version               TEXT, " +
                    "article_id            INTEGER, " +
                    "text                  TEXT, " +
                    "headline              TEXT, " +
                    "subheading            TEXT, " +
                    "signature             TEXT, " +
                    "path_image            TEXT, " +
                    "subhead               TEXT, " +
                    "caption               TEXT, " +
                    "data                  TEXT  " +

                    ");");

        } catch (SQLException e) {
            DSLog.e(TAG, e.getLocalizedMessage());
            return;
        }

        DSLog.d(TAG, "CREATED TABLE: " + TABLE_FAVORITES);
    }

}
