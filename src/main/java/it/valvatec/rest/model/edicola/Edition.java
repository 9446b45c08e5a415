/*
 * Gson fills one edition of a newspaper from JSON, together with its list of Issue objects. The
 * class also implements Parcelable so an Edition, with its issues, can be handed between Android
 * components. The Parcel constructor has to read the fields in exactly the order writeToParcel
 * writes them, and Issue.CREATOR rebuilds the nested list. A NewsstandItem parcels its editions
 * the same way, so the three classes form one chain of nested writes and reads.
 */
package it.valvatec.rest.model.edicola;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Edition implements Parcelable {

    @SerializedName("newspaper")
    @Expose
    private String newspaper;
    @SerializedName("newspaper_description")
    @Expose
    private String newspaperDescription;
    @SerializedName("edition_category")
    @Expose
    private String editionCategory;
    @SerializedName("edition")
    @Expose
    private String edition;
    @SerializedName("edition_description")
    @Expose
    private String editionDescription;
    /**
     * Boxed so a missing order key stays null; the Parcel code below has to preserve that null.
     */
    @SerializedName("order")
    @Expose
    private Integer order;
    /**
     * Null until Gson or setIssues assigns it; a missing issues key leaves it null rather than
     * empty.
     */
    @SerializedName("issues")
    @Expose
    private List<Issue> issues = null;

    public Edition() {
    }

    /**
     * 
     * @return
     *     The newspaper
     */
    public String getNewspaper() {
        return newspaper;
    }

    /**
     * 
     * @param newspaper
     *     The newspaper
     */
    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    /**
     * 
     * @return
     *     The newspaperDescription
     */
    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    /**
     * 
     * @param newspaperDescription
     *     The newspaper_description
     */
    public void setNewspaperDescription(String newspaperDescription) {
        this.newspaperDescription = newspaperDescription;
    }

    /**
     * 
     * @return
     *     The edition
     */
    public String getEdition() {
        return edition;
    }

    /**
     * 
     * @param edition
     *     The edition
     */
    public void setEdition(String edition) {
        this.edition = edition;
    }

    /**
     * 
     * @return
     *     The editionDescription
     */
    public String getEditionDescription() {
        return editionDescription;
    }

    /**
     * 
     * @param editionDescription
     *     The edition_description
     */
    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    /**
     * 
     * @return
     *     The order
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * 
     * @param order
     *     The order
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * 
     * @return
     *     The issues
     */
    public List<Issue> getIssues() {
        return issues;
    }

    /**
     * 
     * @param issues
     *     The issues
     */
    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    public void setEditionCategory(String editionCategory) {
        this.editionCategory = editionCategory;
    }

    public String getEditionCategory() {
        return editionCategory;
    }

    /**
     * Reads values in the same sequence writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    protected Edition(Parcel in) {
        newspaper = in.readString();
        newspaperDescription = in.readString();
        editionCategory = in.readString();
        edition = in.readString();
        editionDescription = in.readString();
        // A Parcel int cannot hold null, so a leading flag byte comes first: order null writes
        // byte 0 and nothing more, order 3 writes byte 1 then 3, and this branch reverses that.
        if (in.readByte() == 0) {
            order = null;
        } else {
            order = in.readInt();
        }
        // Uses Issue.CREATOR to rebuild each element that writeTypedList stored; a null list
        // written there comes back as null here.
        issues = in.createTypedArrayList(Issue.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newspaper);
        dest.writeString(newspaperDescription);
        dest.writeString(editionCategory);
        dest.writeString(edition);
        dest.writeString(editionDescription);
        // Writes the presence byte for order that the constructor tests before it reads an int.
        if (order == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(order);
        }
        dest.writeTypedList(issues);
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this static field up by name to rebuild Edition objects from a Parcel, and
     * newArray sizes typed arrays for bulk reads.
     */
    public static final Creator<Edition> CREATOR = new Creator<Edition>() {
        @Override
        public Edition createFromParcel(Parcel in) {
            return new Edition(in);
        }

        @Override
        public Edition[] newArray(int size) {
            return new Edition[size];
        }
    };
}
