/*
 * Mutable holder of one bookmark: an ID plus the newspaper, edition and issue codes that name an
 * issue, and the page within it. Each is set and read through plain accessors with no checks and
 * no defaults beyond Java's (0 for ID, null for the strings).
 */
package it.db.models;

/**
 * Segnalibro di un numero: page is the 1-based page number, kept as text.
 */
public class Bookmark {

    private int ID;
    private String newspaper;
    private String edition;
    private String issue;
    private String page;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
