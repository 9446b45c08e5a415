package it.valvatec.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a conf/service reply; the callers open its url, after filling its placeholders.
 */
public class KabotoData {

    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }

}
