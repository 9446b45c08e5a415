/*
 * Gson fills these four fields from the paywall object nested inside DataPaywall, binding each one
 * to its snake_case JSON key. The two access flags and the two strings are boxed or reference
 * types, so a key the server leaves out arrives as null rather than as false or empty. The class
 * is Serializable, so an instance can be stored or passed on as a whole.
 */
package it.valvatec.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Paywall implements Serializable
{

    /**
     * Boxed Boolean, so a missing allowed key gives null rather than false; unboxing getAllowed()
     * straight into a boolean throws NullPointerException in that case.
     */
    @SerializedName("allowed")
    @Expose
    private Boolean allowed;
    @SerializedName("multimedia_allowed")
    @Expose
    private Boolean multimediaAllowed;
    @SerializedName("sku")
    @Expose
    private String sku;
    /**
     * Kept as the raw string from store_url, with no parsing or checking done here.
     */
    @SerializedName("store_url")
    @Expose
    private String storeUrl;

    /**
     * 
     * @return
     *     The allowed
     */
    public Boolean getAllowed() {
        return allowed;
    }

    /**
     * 
     * @param allowed
     *     The allowed
     */
    public void setAllowed(Boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * 
     * @return
     *     The multimediaAllowed
     */
    public Boolean getMultimediaAllowed() {
        return multimediaAllowed;
    }

    /**
     * 
     * @param multimediaAllowed
     *     The multimedia_allowed
     */
    public void setMultimediaAllowed(Boolean multimediaAllowed) {
        this.multimediaAllowed = multimediaAllowed;
    }

    /**
     * 
     * @return
     *     The sku
     */
    public String getSku() {
        return sku;
    }

    /**
     * 
     * @param sku
     *     The sku
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * 
     * @return
     *     The storeUrl
     */
    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * 
     * @param storeUrl
     *     The store_url
     */
    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

}
