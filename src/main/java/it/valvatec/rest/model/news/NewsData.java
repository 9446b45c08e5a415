/*
 * Plain Gson target for one news item: title, date text, link and the NewsEnclosures block read
 * from the "enclosure" key; a missing key leaves its field null.
 */
package it.valvatec.rest.model.news;

import com.google.gson.annotations.SerializedName;

/**
 * One "item" of the news channel. The adapters read the fields directly.
 */
public class NewsData {

    @SerializedName("title")
    public String title;
    /**
     * Date text in the form "EEE, dd MMM yyyy HH:mm:ss Z".
     */
    @SerializedName("lastBuildDate")
    public String lastBuildDate;
    @SerializedName("link")
    public String link;
    @SerializedName("enclosure")
    public NewsEnclosures enclosures;

}
