/*
 * Gson model holding one saved keyword.
 */
package it.valvatec.rest.model.avvisami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One saved keyword.
 */
public class AvvisamiKeywordGet {

    /**
     * Null when the element has no "keyword".
     */
    @SerializedName("keyword")
    @Expose
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

}
