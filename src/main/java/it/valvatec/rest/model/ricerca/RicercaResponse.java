/*
 * Gson target for one search page, nested as status, result and data. Data carries this page's
 * items together with total_articles, the count over every page, so it can be compared with the
 * items already read.
 */
package it.valvatec.rest.model.ricerca;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of search results, under result.data, with the total number of matching articles.
 */
public class RicercaResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("result")
    @Expose
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        @SerializedName("items")
        @Expose
        private List<RicercaItem> items = null;
        @SerializedName("total_articles")
        @Expose
        private int totalArticles;

        public List<RicercaItem> getItems() {
            return items;
        }

        public int getTotalArticles() {
            return totalArticles;
        }
    }

}
