/*
 * The middle step between NewsResponse and the channel: maps the "data" key to a NewsDataModel.
 */
package it.valvatec.rest.model.news;

import com.google.gson.annotations.SerializedName;

public class NewsResult {

    @SerializedName("data")
    private NewsDataModel data;

    public NewsDataModel getData() {
        return data;
    }

    public void setData(NewsDataModel data) {
        this.data = data;
    }
}
