/*
 * Holds a section name and its starting page; both are set in the constructor and only read back,
 * since no setters exist.
 */
package it.db.models;

/**
 * Sezione del giornale con la pagina in cui inizia.
 */
public class Section {

    private String sectionName;
    private int sectionPage;

    public Section(String sectionName, int sectionPage) {
        this.sectionName = sectionName;
        this.sectionPage = sectionPage;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getSectionPage() {
        return sectionPage;
    }
}
