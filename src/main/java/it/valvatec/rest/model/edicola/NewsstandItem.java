/*
 * Gson fills one newsstand entry from JSON, including its list of Edition objects, and each
 * Edition holds its Issue list. The class implements Parcelable so the whole tree can move between
 * Android components: writeToParcel writes the selected flag first, then the scalar fields, then
 * the editions through Edition's own writeToParcel. The Parcel constructor reads back in that same
 * order, rebuilding the editions through Edition.CREATOR, which in turn rebuilds the issues with
 * Issue.CREATOR. Both methods must change together.
 */
package it.valvatec.rest.model.edicola;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsstandItem implements Parcelable {

    @SerializedName("newsstand_id")
    @Expose
    private Integer newsstandId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type_id")
    @Expose
    private Integer typeId;
    @SerializedName("type_name")
    @Expose
    private String typeName;
    @SerializedName("promo")
    @Expose
    private String promo;
    @SerializedName("promo_bottom")
    @Expose
    private String promoBottom;
    /**
     * Typed Object, so its runtime type follows the JSON. It is not written to or read from the
     * Parcel, so a copy rebuilt from a Parcel has null here.
     */
    @SerializedName("show_feed")
    @Expose
    private Object showFeed;
    @SerializedName("editions")
    @Expose
    private List<Edition> editions = null;

    /**
     * No Gson annotation; it defaults to false, is changed only through setSelected, and is the
     * first value in the Parcel.
     */
    private boolean selected=false;

    public NewsstandItem() {
    }

    /**
     * Reads selected, newsstandId, name, typeId, typeName, promo, promoBottom, then editions,
     * matching writeToParcel exactly.
     */
    protected NewsstandItem(Parcel in) {
        // Any nonzero byte means true; writeToParcel only writes 1 or 0.
        selected=in.readByte()!=0;
        // Presence byte 0 means newsstandId was null and no int follows; byte 1 means the id
        // follows.
        if (in.readByte() == 0) {
            newsstandId = null;
        } else {
            newsstandId = in.readInt();
        }
        name = in.readString();
        // Same presence-byte scheme for typeId, read after the name string.
        if (in.readByte() == 0) {
            typeId = null;
        } else {
            typeId = in.readInt();
        }
        typeName = in.readString();
        promo = in.readString();
        promoBottom = in.readString();
        // Edition.CREATOR rebuilds each edition, and its own constructor rebuilds that edition's
        // issues, so the whole tree comes back in one pass.
        editions = in.createTypedArrayList(Edition.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean has no direct Parcel write here, so it is stored as byte 1 or 0.
        dest.writeByte((byte)(selected?1:0));
        if (newsstandId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(newsstandId);
        }
        dest.writeString(name);
        if (typeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(typeId);
        }
        dest.writeString(typeName);
        dest.writeString(promo);
        dest.writeString(promoBottom);
        // Calls each Edition's writeToParcel in list order; a null list writes a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(editions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild NewsstandItem objects from a Parcel.
     */
    public static final Creator<NewsstandItem> CREATOR = new Creator<NewsstandItem>() {
        @Override
        public NewsstandItem createFromParcel(Parcel in) {
            return new NewsstandItem(in);
        }

        @Override
        public NewsstandItem[] newArray(int size) {
            return new NewsstandItem[size];
        }
    };

    /**
     * 
     * @return
     *     The newsstandId
     */
    public Integer getNewsstandId() {
        return newsstandId;
    }

    /**
     * 
     * @param newsstandId
     *     The newsstand_id
     */
    public void setNewsstandId(Integer newsstandId) {
        this.newsstandId = newsstandId;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return
     *     The typeId
     */
    public Integer getTypeId() {
        return typeId;
    }

    /**
     * 
     * @param typeId
     *     The type_id
     */
    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    /**
     * 
     * @return
     *     The typeName
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * 
     * @param typeName
     *     The type_name
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * 
     * @return
     *     The promo
     */
    public String getPromo() {
        return promo;
    }

    /**
     * 
     * @param promo
     *     The promo
     */
    public void setPromo(String promo) {
        this.promo = promo;
    }

    /**
     * 
     * @return
     *     The promoBottom
     */
    public String getPromoBottom() {
        return promoBottom;
    }

    /**
     * 
     * @param promoBottom
     *     The promo_bottom
     */
    public void setPromoBottom(String promoBottom) {
        this.promoBottom = promoBottom;
    }

    /**
     * 
     * @return
     *     The showFeed
     */
    public Object getShowFeed() {
        return showFeed;
    }

    /**
     * 
     * @param showFeed
     *     The show_feed
     */
    public void setShowFeed(Object showFeed) {
        this.showFeed = showFeed;
    }

    /**
     * 
     * @return
     *     The editions
     */
    public List<Edition> getEditions() {
        return editions;
    }

    /**
     * 
     * @param editions
     *     The editions
     */
    public void setEditions(List<Edition> editions) {
        this.editions = editions;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
