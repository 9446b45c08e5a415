/*
 * Gson model of one archive entry; only its editions are mapped.
 */
package it.valvatec.rest.model.arretrati;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.valvatec.rest.model.edicola.Edition;

import java.util.List;

/**
 * One archive entry with its editions, each holding the issues of the requested month.
 */
public class ArchiveItem {

    /**
     * Stays null when the entry has no "editions", so callers must check for null before walking
     * it.
     */
    @SerializedName("editions")
    @Expose
    private List<Edition> editions = null;

    public List<Edition> getEditions() {
        return editions;
    }

}
