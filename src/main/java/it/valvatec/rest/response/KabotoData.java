/*
 * Gson target for one keyed entry. A service entry is expected to fill url and a setting entry to
 * fill value, so the other field stays null, and the entry's kind is told by which one is set.
 */
package it.valvatec.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a conf/service reply: a service url (opened after filling its placeholders) or a
 * setting value, under its key.
 */
public class KabotoData {

    @SerializedName("key")
    @Expose
    private String key;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("value")
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getValue() {
        return value;
    }

}
