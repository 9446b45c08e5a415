/*
 * Wraps the "@attributes" JSON object of a news enclosure. It parcels that object as one nested
 * Parcelable, using writeParcelable on the way out and readParcelable on the way back.
 */
package it.valvatec.rest.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsEnclosures implements Parcelable {

    @SerializedName("@attributes")
    public NewsEnclosureAttributes attributes;

    protected NewsEnclosures(Parcel in) {
        // The class loader of NewsEnclosureAttributes is passed so the nested object's CREATOR can
        // be found. A null written by writeParcelable comes back as null.
        attributes = in.readParcelable(NewsEnclosureAttributes.class.getClassLoader());
    }

    public static final Creator<NewsEnclosures> CREATOR = new Creator<NewsEnclosures>() {
        @Override
        public NewsEnclosures createFromParcel(Parcel in) {
            return new NewsEnclosures(in);
        }

        @Override
        public NewsEnclosures[] newArray(int size) {
            return new NewsEnclosures[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(attributes, flags);
    }

    public NewsEnclosureAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(NewsEnclosureAttributes attributes) {
        this.attributes = attributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
