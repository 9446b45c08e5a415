/*
 * Gson target for the four cover image paths: low and high resolution, each with a _2x variant. It
 * is Serializable like the other timone models, so a graph holding it can be written with Java
 * serialization. A size the reply omits leaves its path null.
 */
package it.valvatec.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Remote paths of the cover images in two sizes, each also at double density.
 */
public class Cover implements Serializable {

    @Expose
    @SerializedName("cover_low")
    private String coverLow;
    @Expose
    @SerializedName("cover_low_2x")
    private String coverLow2x;
    @Expose
    @SerializedName("cover_high")
    private String coverHigh;
    @Expose
    @SerializedName("cover_high_2x")
    private String coverHigh2x;

    public String getCoverLow() {
        return coverLow;
    }

    public String getCoverLow2x() {
        return coverLow2x;
    }

    public String getCoverHigh() {
        return coverHigh;
    }

    public String getCoverHigh2x() {
        return coverHigh2x;
    }

}
