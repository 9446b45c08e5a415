/*
 * The Parcelable wrapper for the channel object under the "channel" key of the news data. Gson
 * fills it from JSON. Parceling writes and reads no fields, so an instance rebuilt through CREATOR
 * has a null channel.
 */
package it.valvatec.rest.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsDataModel implements Parcelable {

    @SerializedName("channel")
    private NewsResponse.Channel channel;


    protected NewsDataModel(Parcel in) {
    }

    public static final Creator<NewsDataModel> CREATOR = new Creator<NewsDataModel>() {
        @Override
        public NewsDataModel createFromParcel(Parcel in) {
            return new NewsDataModel(in);
        }

        @Override
        public NewsDataModel[] newArray(int size) {
            return new NewsDataModel[size];
        }
    };

    public NewsResponse.Channel getChannel() {
        return channel;
    }

    public void setChannel(NewsResponse.Channel channel) {
        this.channel = channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written here, and the Parcel constructor reads nothing. The two stay in step
     * because both are empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
