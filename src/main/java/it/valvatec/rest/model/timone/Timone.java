/*
 * An edition descriptor read from JSON: newspaper, edition, issue, version, SQLite name, cover and
 * page list. It also holds geometries and page enrichments, set later in code. Its path helpers
 * build on-device folders from the newspaper, issue and edition codes under the app's files
 * directory, with the version folder below that. The cover path helpers read the screen density
 * once and cache it in the density field. Page lookups filter the stored geometry and enrichment
 * lists by page number.
 */
package it.valvatec.rest.model.timone;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.valvatec.rest.model.arricchimenti.Enrichment;
import it.valvatec.rest.model.arricchimenti.PageEnrichments;
import it.valvatec.rest.model.geometry.Geometry;
import it.taldalor.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Contenitore principale, contiene tutti i dettagli dell'edizione compreso l'elenco delle pagine
 */
public class Timone implements Serializable {

    @Expose
    @SerializedName("newspaper")
    private Newspaper newspaper;
    @Expose
    @SerializedName("edition")
    private Edition edition;
    @Expose
    @SerializedName("issue")
    private Issue issue;
    @Expose
    @SerializedName("version")
    private String version;
    @Expose
    @SerializedName("sqLite")
    private String sqLite;
    @Expose
    @SerializedName("cover")
    private Cover cover;
    @Expose
    @SerializedName("pages")
    private List<Page> pages = null;

    /**
     * A value of 0 means the density has not been read yet. The first cover-path call fills it
     * from the display metrics.
     */
    private float density = 0;

    /**
     * Has no JSON annotations and stays null until setGeometries is called. getGeometries then
     * returns an empty list.
     */
    private LinkedList<Geometry> geometries;

    /**
     * Starts as an empty list, so getPageEnrichments can loop without a null check unless
     * setEnrichments is given null.
     */
    private List<PageEnrichments> enrichments = new ArrayList<>();

    public Newspaper getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(Newspaper newspaper) {
        this.newspaper = newspaper;
    }

    public Edition getEdition() {
        return edition;
    }

    public void setEdition(Edition edition) {
        this.edition = edition;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSqLite() {
        return sqLite;
    }

    public void setSqLite(String sqLite) {
        this.sqLite = sqLite;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }


    /**
     * Returns 0 rather than throwing when no pages were loaded.
     */
    public int getNpagine() {
        if (pages != null)
            return pages.size();
        else return 0;
    }

    /**
     * The index wraps modulo the page count. With 10 pages, getPage(12) returns index 2. A
     * negative page throws. An empty list throws ArithmeticException from the modulo, and a null
     * list throws NullPointerException.
     */
    public Page getPage(int page) {
        return getPages().get(page % getPages().size());
    }


    public List<PageEnrichments> getEnrichments() {
        return enrichments;
    }

    public void setEnrichments(List<PageEnrichments> enrichments) {
        this.enrichments = enrichments;
    }


    /**
     * Returns the list of the first entry whose page matches. If no entry matches, it returns a
     * fresh empty list, so callers never get null from a miss.
     */
    public List<Enrichment> getPageEnrichments(int page_number) {
        List<Enrichment> enrichmentList = new ArrayList<>();

        for (PageEnrichments enrichments : this.enrichments) {
            if (enrichments.getPage() == page_number) {
                enrichmentList = enrichments.getEnrichments();
                break;
            }
        }
        return enrichmentList;
    }

    /**
     * For newspaper code A, issue code B and edition code C, the result is
     * <filesDir>/issues/A/B/C/. A missing newspaper, issue or edition throws NullPointerException.
     */
    public String getPathFolderTimone(Context context) {
        return context.getFilesDir().toString()
                + "/issues/"
                + getNewspaper().getCode() + "/"
                + getIssue().getCode() + "/"
                + getEdition().getCode() + "/";
    }

    /**
     * Adds the version as one more folder level below the edition folder, ending with a slash.
     */
    public String getPathFolderVersion(Context context) {
        return getPathFolderTimone(context) + getVersion() + "/";

    }

    public String getFolderCover(String version_folder) {
        return version_folder + "/COVER/";
    }

    /**
     * dpi is density × 160. Density 2.0 gives 320, which reaches DENSITY_XHIGH and picks the 2x
     * cover. Density 1.5 gives 240 and picks the plain one. The file name is the MD5 of the cover
     * string plus its extension. The cover lives under the edition folder, not the version folder.
     */
    public String getPathCover(Context context) {
        if (density == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
        float dpi = density * DisplayMetrics.DENSITY_DEFAULT;
        if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
            return getFolderCover(getPathFolderTimone(context)) + Utility.MD5(cover.getCoverHigh2x()) + Utility.getExtension(cover.getCoverHigh2x());
        } else {
            return getFolderCover(getPathFolderTimone(context)) + Utility.MD5(cover.getCoverHigh()) + Utility.getExtension(cover.getCoverHigh());
        }
    }


    /**
     * Same density choice and naming as getPathCover, but it uses the low-resolution cover
     * strings.
     */
    public String getPathCoverLow(Context context) {

        if (density == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
        float dpi = density * DisplayMetrics.DENSITY_DEFAULT;
        if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
            return getFolderCover(getPathFolderTimone(context)) + Utility.MD5(cover.getCoverLow2x()) + Utility.getExtension(cover.getCoverLow2x());
        } else {
            return getFolderCover(getPathFolderTimone(context)) + Utility.MD5(cover.getCoverLow()) + Utility.getExtension(cover.getCoverLow());
        }

    }

    /**
     * The database path is fixed as sqlite.db inside whatever version folder the caller passes.
     */
    public String getPathSQLite(String version_folder) {
        return version_folder + "/sqlite.db";
    }

    /**
     * Builds a new list on each call holding every geometry whose page equals the argument, in
     * stored order. Changing the returned list does not change the stored one.
     */
    public LinkedList<Geometry> getGeometries(int page) {
        LinkedList<Geometry> pageGeometry = new LinkedList<>();
        if (geometries != null) {
            for (Geometry geometry : this.geometries) {
                if (geometry.getPage() == page) {
                    pageGeometry.add(geometry);
                }
            }
        }
        return pageGeometry;
    }

    public void setGeometries(LinkedList<Geometry> geometries) {
        this.geometries = geometries;
    }


}
