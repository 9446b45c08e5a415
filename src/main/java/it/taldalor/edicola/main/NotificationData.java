/*
 * Plain holder of four strings (newspaper, edition, issue and ddtm), filled through the
 * four-argument constructor or the setters. Each getter returns what was last stored, with no
 * checks, so any field may be null.
 */
package it.taldalor.edicola.main;

public class NotificationData {

    private String newspaper;

    private String edition;

    private String issue;

    private String ddtm;

    public NotificationData() {
        super();
    }

    /**
     * Arguments go in declaration order, and swapping two of them compiles silently because all
     * four share one type.
     */
    public NotificationData(String newspaper, String edition, String issue, String ddtm) {
        super();
        this.newspaper = newspaper;
        this.edition = edition;
        this.issue = issue;
        this.ddtm = ddtm;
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

    public String getDdtm() {
        return ddtm;
    }

    public void setDdtm(String ddtm) {
        this.ddtm = ddtm;
    }
}
