/*
 * Gson model of one enrichment, read-only after parsing because it has only getters.
 */
package it.valvatec.rest.model.arricchimenti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A tappable area of a page: type 1 is an image gallery (images), 2 and 3 a link (url).
 * x, y, width and height are fractions (0..1) of the page size, like the geometries.
 * Serializable because Timone holds it and it is put as the extra "enrichment".
 */
public class Enrichment implements Serializable {

    /**
     * A missing type_id leaves 0, which none of the type checks match.
     */
    @SerializedName("type_id")
    @Expose
    private int typeId;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Null when the reply has no "images", as for link types.
     */
    @SerializedName("images")
    @Expose
    private List<String> images = null;
    /**
     * The coordinates scale with the page: on a page 1000 px wide, x 0.25 and width 0.5 cover 250
     * px to 750 px across.
     */
    @SerializedName("x")
    @Expose
    private double x;
    @SerializedName("y")
    @Expose
    private double y;
    @SerializedName("width")
    @Expose
    private double width;
    @SerializedName("height")
    @Expose
    private double height;

    public int getTypeId() {
        return typeId;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImages() {
        return images;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

}
