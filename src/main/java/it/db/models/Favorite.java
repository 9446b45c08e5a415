/*
 * Holds one saved clipping as a serializable set of values: identifiers, newspaper, edition and
 * issue labels, the clipping's text parts, image paths, a keyed collection of article images and a
 * few UI flags. Nearly every member is a plain accessor pair. The only derived value is
 * getFormattedDate, which reshapes the compact data string into an Italian day, month name and
 * year label. The constructor gives images an empty collection from the start.
 */
package it.db.models;

import android.widget.RadioButton;

import it.taldalor.utility.SerializableSparseArray;

import java.io.Serializable;

/**
 * Modello per i ritagli.
 */
public class Favorite implements Serializable {

    /**
     * Five distinct codes, 1 through 5; any new code needs an unused value so it stays
     * distinguishable from these.
     */
    public static final int TEXT = 1;
    public static final int HEADLINE = 2;
    public static final int SUBHEADING = 3;
    public static final int SUBHEAD = 4;
    public static final int DATA = 5;

    private int ID;
    private int article_id;
    private String data;
    private String newspaper;
    private String newspaper_description;
    private String edition;
    private String edition_description;
    private String issue;
    private String issue_date;
    private String issue_description;
    private String version;
    private RadioButton favoriteItemRadioBtn;

    private String signature;
    private String pathImage;
    private String text;
    private String headline;
    private String subhead;
    private String subheading;
    private String pathDB;
    private String caption;

    /**
     * Starts false, so a newly built clipping counts as outside the archive until
     * setInArchive(true) is called.
     */
    private boolean inArchive = false;
    private int page_number;

    /**
     * Keyed by int; the constructor fills it with an empty collection, so getImages returns
     * non-null unless setImages is given null.
     */
    private SerializableSparseArray<Article.Image> images;
    public boolean isNoImage = false;
    /**
     * Public and boxed; it must stay non-null because isSelected unboxes it.
     */
    public Boolean selected = false;
    private Boolean inModifica = false;


    /**
     * Leaves every string null and every number zero, so data must be set before getFormattedDate
     * is called.
     */
    public Favorite() {
        images = new SerializableSparseArray<>();
    }

    public String getData() {
        return data;
    }

    /**
     * Reads data as digits in year, month, day order: characters 0-3 give the year, 4-5 the month
     * and 6-7 the day. The two-digit month is parsed and shifted to a zero-based index, so 04
     * picks months[3], Aprile, and the parts are joined with spaces; the day keeps any leading
     * zero, such as 05. data must have at least eight characters and a month from 01 to 12,
     * otherwise a null, short, non-numeric or out-of-range value throws.
     */
    public String getFormattedDate() {
        String[] months = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio", "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"};
        String year = data.substring(0, 4);
        String month = data.substring(4, 6);
        String day = data.substring(6, 8);
        return day + " " + months[Integer.parseInt(month) - 1] + " " + year;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getNewspaper_description() {
        return newspaper_description;
    }

    public void setNewspaper_description(String newspaper_description) {
        this.newspaper_description = newspaper_description;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEdition_description() {
        return edition_description;
    }

    public void setEdition_description(String edition_description) {
        this.edition_description = edition_description;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    /**
     * issue_date is a separate field from data; getFormattedDate never reads it.
     */
    public String getIssueDate() {
        return issue_date;
    }

    public void setIssueDate(String issue_date) {
        this.issue_date = issue_date;
    }

    public String getIssue_description() {
        return issue_description;
    }

    public void setIssue_description(String issue_description) {
        this.issue_description = issue_description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getSubheading() {
        return subheading;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

    public String getPathDB() {
        return pathDB;
    }

    public void setPathDB(String pathDB) {
        this.pathDB = pathDB;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isInArchive() {
        return inArchive;
    }

    public void setInArchive(boolean inArchive) {
        this.inArchive = inArchive;
    }

    public int getPage_number() {
        return page_number;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    public void setImages(SerializableSparseArray<Article.Image> images) {
        this.images = images;
    }

    public SerializableSparseArray<Article.Image> getImages() {
        return images;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Unboxes the Boolean field, so it throws if selected was set to null through the public
     * field.
     */
    public boolean isSelected() {
        return selected;
    }

}
