/*
 * Holds one issue of an edition: Gson fills most fields from JSON, and setters fill the newspaper
 * and edition fields and the date. The class implements Parcelable so issues can cross Android
 * components inside an Edition. The field order written by writeToParcel is its own, with
 * editionCategory fourth and the newspaper, edition and date fields last; the Parcel constructor
 * must read that exact order. Nullable numbers go through a presence byte before their value, and
 * setDate reformats its input through Utility.convertDateFormat before storing it.
 */
package it.valvatec.rest.model.edicola;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.taldalor.utility.Utility;

public class Issue implements Parcelable {

    /**
     * These five fields carry no SerializedName or Expose annotation, unlike the ones below, but
     * they are parceled like the rest: editionCategory fourth, the other four after referenceDttm.
     */
    private String newspaper;
    private String newspaperDescription;
    private String editionCategory;
    private String edition;
    private String editionDescription;
    @SerializedName("issue")
    @Expose
    private String issue;
    @SerializedName("issue_description")
    @Expose
    private String issueDescription;
    @SerializedName("issue_details")
    @Expose
    private String issueDetails;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("cover_low")
    @Expose
    private String coverLow;
    @SerializedName("cover_low_2x")
    @Expose
    private String coverLow2x;
    @SerializedName("cover_high")
    @Expose
    private String coverHigh;
    @SerializedName("cover_high_2x")
    @Expose
    private String coverHigh2x;
    /**
     * Width and height are boxed Doubles, so an absent key stays null and the Parcel code writes a
     * presence byte before each value.
     */
    @SerializedName("cover_width")
    @Expose
    private Double coverWidth;
    @SerializedName("cover_height")
    @Expose
    private Double coverHeight;
    /**
     * Kept as the raw server string; no parsing happens in this class.
     */
    @SerializedName("dttm")
    @Expose
    private String dttm;
    @SerializedName("position")
    @Expose
    private Integer position;
    @SerializedName("reference_dttm")
    @Expose
    private String referenceDttm;
    /**
     * Not annotated for Gson; it is set through setDate, which stores the reformatted value rather
     * than the argument.
     */
    private String date;

    public Issue() {
    }

    /**
     * Reads in writeToParcel's order, which differs from the declaration order above; any mismatch
     * makes every later field read the wrong bytes.
     */
    protected Issue(Parcel in) {
        issue = in.readString();
        issueDescription = in.readString();
        issueDetails= in.readString();
        editionCategory=in.readString();
        version = in.readString();
        coverLow = in.readString();
        coverLow2x = in.readString();
        coverHigh = in.readString();
        coverHigh2x = in.readString();
        // Flag byte 0 means coverWidth was null, so no double follows; byte 1 means a double
        // follows, for example 1 then 600.0.
        if (in.readByte() == 0) {
            coverWidth = null;
        } else {
            coverWidth = in.readDouble();
        }
        // Same presence-byte scheme for coverHeight, read right after coverWidth's value, or right
        // after its flag when that flag is 0.
        if (in.readByte() == 0) {
            coverHeight = null;
        } else {
            coverHeight = in.readDouble();
        }
        dttm = in.readString();
        // Presence byte for position, followed by an int only when the byte is nonzero.
        if (in.readByte() == 0) {
            position = null;
        } else {
            position = in.readInt();
        }
        referenceDttm = in.readString();
        newspaper = in.readString();
        newspaperDescription = in.readString();
        edition = in.readString();
        editionDescription = in.readString();
        // Assigned directly, not through setDate, so the value already reformatted before writing
        // is not passed through convertDateFormat a second time.
        date=in.readString();
    }

    /**
     * Used by Edition's createTypedArrayList to rebuild each Issue, and by Android whenever an
     * Issue is read from a Parcel on its own.
     */
    public static final Creator<Issue> CREATOR = new Creator<Issue>() {
        @Override
        public Issue createFromParcel(Parcel in) {
            return new Issue(in);
        }

        @Override
        public Issue[] newArray(int size) {
            return new Issue[size];
        }
    };

    public String getDate() {
        return date;
    }
    /**
     * getDate later returns what convertDateFormat produced, not the string passed in here.
     */
    public void setDate(String date) {
        this.date = Utility.convertDateFormat(date);
    }

    /**
     * 
     * @return
     *     The issue
     */
    public String getIssue() {
        return issue;
    }

    /**
     * 
     * @param issue
     *     The issue
     */
    public void setIssue(String issue) {
        this.issue = issue;
    }

    /**
     * 
     * @return
     *     The issueDescription
     */
    public String getIssueDescription() {
        return issueDescription;
    }

    /**
     * 
     * @param issueDescription
     *     The issue_description
     */
    public void setIssueDescription(String issueDescription) {
        this.issueDescription = issueDescription;
    }

    public String getIssueDetails() {
        return issueDetails;
    }

    public void setIssueDetails(String issueDetails) {
        this.issueDetails = issueDetails;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public void setNewspaperDescription(String newspaperDescription) {
        this.newspaperDescription = newspaperDescription;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    /**
     * 
     * @return
     *     The version
     */
    public String getVersion() {
        return version;
    }

    /**
     * 
     * @param version
     *     The version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 
     * @return
     *     The coverLow
     */
    public String getCoverLow() {
        return coverLow;
    }

    /**
     * 
     * @param coverLow
     *     The cover_low
     */
    public void setCoverLow(String coverLow) {
        this.coverLow = coverLow;
    }

    /**
     * 
     * @return
     *     The coverLow2x
     */
    public String getCoverLow2x() {
        return coverLow2x;
    }

    /**
     * 
     * @param coverLow2x
     *     The cover_low_2x
     */
    public void setCoverLow2x(String coverLow2x) {
        this.coverLow2x = coverLow2x;
    }

    /**
     * 
     * @return
     *     The coverHigh
     */
    public String getCoverHigh() {
        return coverHigh;
    }

    /**
     * 
     * @param coverHigh
     *     The cover_high
     */
    public void setCoverHigh(String coverHigh) {
        this.coverHigh = coverHigh;
    }

    /**
     * 
     * @return
     *     The coverHigh2x
     */
    public String getCoverHigh2x() {
        return coverHigh2x;
    }

    /**
     * 
     * @param coverHigh2x
     *     The cover_high_2x
     */
    public void setCoverHigh2x(String coverHigh2x) {
        this.coverHigh2x = coverHigh2x;
    }

    /**
     * 
     * @return
     *     The coverWidth
     */
    public Double getCoverWidth() {
        return coverWidth;
    }

    /**
     * 
     * @param coverWidth
     *     The cover_width
     */
    public void setCoverWidth(Double coverWidth) {
        this.coverWidth = coverWidth;
    }

    /**
     * 
     * @return
     *     The coverHeight
     */
    public Double getCoverHeight() {
        return coverHeight;
    }

    /**
     * 
     * @param coverHeight
     *     The cover_height
     */
    public void setCoverHeight(Double coverHeight) {
        this.coverHeight = coverHeight;
    }

    /**
     *
     * @return
     *     the dttm
     */
    public String getDttm() {
        return dttm;
    }

    public void setDttm(String dttm) {
        this.dttm = dttm;
    }

    /**
     * 
     * @return
     *     The position
     */
    public Integer getPosition() {
        return position;
    }

    /**
     * 
     * @param position
     *     The position
     */
    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * 
     * @return
     *     The referenceDttm
     */
    public String getReferenceDttm() {
        return referenceDttm;
    }

    /**
     * 
     * @param referenceDttm
     *     The reference_dttm
     */
    public void setReferenceDttm(String referenceDttm) {
        this.referenceDttm = referenceDttm;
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

    public void setEditionCategory(String editionCategory) {
        this.editionCategory = editionCategory;
    }

    public String getEditionCategory() {
        return editionCategory;
    }

    /**
     * Writes in the same order the Parcel constructor reads; a new field must be added at the same
     * place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(issue);
        dest.writeString(issueDescription);
        dest.writeString(issueDetails);
        dest.writeString(editionCategory);
        dest.writeString(version);
        dest.writeString(coverLow);
        dest.writeString(coverLow2x);
        dest.writeString(coverHigh);
        dest.writeString(coverHigh2x);
        // For example, coverWidth 600.0 writes byte 1 then 600.0, while null writes only byte 0,
        // which the reader turns back into null.
        if (coverWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(coverWidth);
        }
        if (coverHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(coverHeight);
        }
        dest.writeString(dttm);
        // Position uses the same presence byte, then writeInt only when it is non-null.
        if (position == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(position);
        }
        dest.writeString(referenceDttm);
        dest.writeString(newspaper);
        dest.writeString(newspaperDescription);
        dest.writeString(edition);
        dest.writeString(editionDescription);
        // Written last, so the Parcel constructor reads it last as well; the string is already
        // converted by setDate.
        dest.writeString(date);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
