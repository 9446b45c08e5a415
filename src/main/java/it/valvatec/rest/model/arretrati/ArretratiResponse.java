/*
 * Gson root of the archive reply, a list of ArchiveItem each carrying editions.
 */
package it.valvatec.rest.model.arretrati;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Archive listing, shaped like EdicolaResponse. The list stays null when "archive" is absent.
 */
public class ArretratiResponse {

    @SerializedName("archive")
    @Expose
    private List<ArchiveItem> archive = null;

    /**
     * Returns the list Gson built, not a copy, so a change made through it is seen by every
     * holder.
     */
    public List<ArchiveItem> getArchive() {
        return archive;
    }

}
