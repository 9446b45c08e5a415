/*
 * The top-level news reply: a status string and a result whose data holds the channel. The channel
 * holds the list of news items under the "item" key.
 */
package it.valvatec.rest.model.news;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsResponse {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("result")
    private NewsResult result;

    public String getStatus() {
        return mStatus;
    }


    /**
     * The chain result, then data, then channel throws NullPointerException if result or data is
     * missing from the JSON.
     */
    public Channel getChannel() {
        return result.getData().getChannel();
    }

    public List<NewsData> getLastNews() {
        return getChannel().newsItems;
    }

    public static class Channel {
        @SerializedName("item")
        public List<NewsData> newsItems = null;

        public List<NewsData> getNews() {
            return newsItems;
        }
    }
}
