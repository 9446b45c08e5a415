/*
 * Holds the "url" and "type" values of a news enclosure, filled by Gson or rebuilt from a Parcel.
 * The Parcel constructor and writeToParcel handle the same two strings in the same order.
 */
package it.valvatec.rest.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsEnclosureAttributes implements Parcelable {
    @SerializedName("url")
    public String imageUrl;
    @SerializedName("type")
    public String imageType;

    /**
     * The read order must match the write order in writeToParcel: url first, then type. Swapping
     * either side would put the type into imageUrl.
     */
    protected NewsEnclosureAttributes(Parcel in) {
        imageUrl = in.readString();
        imageType = in.readString();
    }

    public static final Creator<NewsEnclosureAttributes> CREATOR = new Creator<NewsEnclosureAttributes>() {
        @Override
        public NewsEnclosureAttributes createFromParcel(Parcel in) {
            return new NewsEnclosureAttributes(in);
        }

        @Override
        public NewsEnclosureAttributes[] newArray(int size) {
            return new NewsEnclosureAttributes[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(imageType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
