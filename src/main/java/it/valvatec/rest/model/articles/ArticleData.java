/*
 * Gson model of one article index entry; it has only getters.
 */
package it.valvatec.rest.model.articles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One element of the article index. Every value is kept as a String; Index lists the entries whose
 * type id is "2" (titles), and page is a 1-based page number in text.
 */
public class ArticleData {

    /**
     * Read as text, so callers compare it with "2" as a string.
     */
    @SerializedName("type_id")
    @Expose
    private String typeId;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("section")
    @Expose
    private String section;
    /**
     * Text, so callers parse it: "12" is the twelfth page, index 11 counting from 0.
     */
    @SerializedName("page")
    @Expose
    private String page;

    public String getTypeId() {
        return typeId;
    }

    public String getContent() {
        return content;
    }

    public String getSection() {
        return section;
    }

    public String getPage() {
        return page;
    }

}
