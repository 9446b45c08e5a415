/*
 * Gson model grouping the enrichments of one page.
 */
package it.valvatec.rest.model.arricchimenti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The enrichments of one page (1-based page number). Serializable because Timone holds it.
 */
public class PageEnrichments implements Serializable {

    /**
     * 1-based, so page 1 is index 0 in a zero-based page list.
     */
    @SerializedName("page")
    @Expose
    private int page;
    /**
     * Null when the page element has no "enrichments".
     */
    @SerializedName("enrichments")
    @Expose
    private List<Enrichment> enrichments = null;

    public int getPage() {
        return page;
    }

    public List<Enrichment> getEnrichments() {
        return enrichments;
    }

}
