/*
 * Gson target for one page of the timone, with three helpers that turn the page number into local
 * file paths under a version folder the caller passes in. The numeric fields are boxed, so absent
 * keys give null, and a null page would be written into the file names as "null". Passing the same
 * folder to all three helpers keeps the PDF, its rendered JPEG and the thumbnail side by side.
 */
package it.valvatec.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.taldalor.utility.Utility;

import java.io.Serializable;

/**
 * One page of the timone: its 1-based number, section, size, the secret of its PDF password and
 * the remote paths of its PDF and thumbnail. The local files sit under the version folder, like
 * Timone's sqlite.db: PDF/<page>.pdf and THUMB/<page><ext> as downloaded, LOW/<page>.jpg rendered
 * from the PDF.
 */
public class Page implements Serializable {

    @Expose
    @SerializedName("page")
    private Integer page;
    @Expose
    @SerializedName("section_description")
    private String sectionDescription;
    @Expose
    @SerializedName("width")
    private Double width;
    @Expose
    @SerializedName("height")
    private Double height;
    @Expose
    @SerializedName("secret")
    private String secret;
    @Expose
    @SerializedName("pdf")
    private String pdf;
    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;

    public Integer getPage() {
        return page;
    }

    public String getSectionDescription() {
        return sectionDescription;
    }

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }

    public String getSecret() {
        return secret;
    }

    public String getPdf() {
        return pdf;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Like Timone.getPathSQLite, the version folder already ends in "/", so the path holds "//".
     */
    public String getPathPDF(String version_folder) {
        return version_folder + "/PDF/" + page + ".pdf";
    }

    public String getPathLow(String version_folder) {
        // Only builds the path; the JPEG exists there only once the PDF has been rendered.
        // Example: folder "v/" and page 3 give "v//LOW/3.jpg".
        return version_folder + "/LOW/" + page + ".jpg";
    }

    /**
     * Keeps the extension of the remote thumbnail, as the cover files do.
     */
    public String getPathThumbnail(String version_folder) {
        return version_folder + "/THUMB/" + page + Utility.getExtension(thumbnail);
    }

}
