/*
 * Gson root of the enrichments reply, with one element per page.
 */
package it.valvatec.rest.model.arricchimenti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Enrichments of every page of an issue version, one PageEnrichments per page that has any.
 */
public class EnrichmentsResponse {

    /**
     * Null when "enrichments" is absent; pages with none have no element, so a page is found by
     * its number, not by list position.
     */
    @SerializedName("enrichments")
    @Expose
    private List<PageEnrichments> enrichments = null;

    public List<PageEnrichments> getEnrichments() {
        return enrichments;
    }

}
