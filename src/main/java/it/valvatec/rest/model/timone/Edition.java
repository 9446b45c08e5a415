/*
 * Gson target for the edition block. id is an Integer, so it is null rather than 0 when the reply
 * lacks it, and unboxing it into an int would then throw.
 */
package it.valvatec.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The edition of the timone: its numeric id (used by the article index call), its code (used in
 * paths and REST calls) and its description.
 */
public class Edition implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("description")
    private String description;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

}
