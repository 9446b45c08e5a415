/*
 * Gson target for one search hit: the paper, edition and issue codes, the page, the plain headline
 * and text, an image path and an optional Highlight block. The only derived value is the display
 * date, which Utility.convertDateFormat builds from issue rather than from the raw date field.
 * Highlight keeps the matched fragments as lists; each list, and the block itself, is null when
 * the server sends none.
 */
package it.valvatec.rest.model.ricerca;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.taldalor.utility.Utility;

import java.util.List;

/**
 * One article found by the search. The highlight lists hold the matched text with the words
 * between "<mark>" and "</mark>".
 */
public class RicercaItem {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("newspaper")
    @Expose
    private String newspaper;
    @SerializedName("edition")
    @Expose
    private String edition;
    @SerializedName("issue")
    @Expose
    private String issue;
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * An int, so a hit without "page" reads as 0.
     */
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("headline")
    @Expose
    private String headline;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("highlight")
    @Expose
    private Highlight highlight;

    public String getId() {
        return id;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public String getIssue() {
        return issue;
    }

    public String getDate() {
        return date;
    }

    /**
     * The issue code (yyyyMMdd) as a display date.
     */
    public String getFormattedDate() {
        // Uses issue rather than date, so a hit missing issue hands null to the converter.
        return Utility.convertDateFormat(issue);
    }

    public int getPage() {
        return page;
    }

    public String getHeadline() {
        return headline;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    /**
     * Each list may hold several fragments for the same field.
     */
    public static class Highlight {

        @SerializedName("headline")
        @Expose
        private List<String> headline = null;
        @SerializedName("text")
        @Expose
        private List<String> text = null;

        public List<String> getHeadline() {
            return headline;
        }

        public List<String> getText() {
            return text;
        }
    }

}
