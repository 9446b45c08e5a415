package it.valvatec.rest.model.edicola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Newsstand listing. Each list stays null rather than empty when its key is absent.
 */
public class EdicolaResponse {

    @SerializedName("newsstand")
    @Expose
    private List<NewsstandItem> newsstand = null;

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

}
