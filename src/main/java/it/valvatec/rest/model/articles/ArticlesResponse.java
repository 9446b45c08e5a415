/*
 * Gson root of the article index reply.
 */
package it.valvatec.rest.model.articles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Article index of an edition. The list stays null when "articles" is absent.
 */
public class ArticlesResponse {

    @SerializedName("articles")
    @Expose
    private List<ArticleData> articles = null;

    /**
     * Returns the parsed list itself, so a change made through it is seen by every holder.
     */
    public List<ArticleData> getArticles() {
        return articles;
    }

}
