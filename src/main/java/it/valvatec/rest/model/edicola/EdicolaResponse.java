package it.valvatec.rest.model.edicola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Newsstand listing. Both lists stay null rather than empty when their key is absent.
 */
public class EdicolaResponse {

    @SerializedName("newsstand")
    @Expose
    private List<NewsstandItem> newsstand = null;
    /**
     * The JSON key "free_issues" fills freeIssue; the accessors keep the singular name.
     */
    @SerializedName("free_issues")
    @Expose
    private List<NewsstandItem> freeIssue = null;

    @SerializedName("last_inserts")
    @Expose
    private List<NewsstandItem> lastInserts = null;

    public List<NewsstandItem> getLastInserts() {
        return lastInserts;
    }

    /**
     * 
     * @return
     *     The newsstand
     */
    public List<NewsstandItem> getNewsstand() {
        return newsstand;
    }

    /**
     * 
     * @param newsstand
     *     The newsstand
     */
    public void setNewsstand(List<NewsstandItem> newsstand) {
        this.newsstand = newsstand;
    }

    /** 
     * 
     * @return
     *          The free_issues
     */
    public List<NewsstandItem> getFreeIssue() {
        return freeIssue;
    }

    /**
     *
     * @param freeIssue
     *     The free_issues
     */
    public void setFreeIssue(List<NewsstandItem> freeIssue) {
        this.freeIssue =freeIssue;
    }

}
