/*
 * Gson target for the issue block with two strings, both null when absent; it is Serializable to
 * sit in the same serialized graph as the other timone types.
 */
package it.valvatec.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The issue of the timone: its code (used in paths and REST calls) and its description.
 */
public class Issue implements Serializable {

    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("description")
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

}
