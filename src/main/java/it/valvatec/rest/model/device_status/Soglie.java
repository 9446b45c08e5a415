/*
 * Gson maps the threshold object, keyed web_tot, web, mobile_tot, mobile and active, onto these
 * fields. The four values are typed Object, so their runtime type follows whatever JSON the server
 * sends, and only active has a fixed type.
 */
package it.valvatec.rest.model.device_status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Soglie implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = -2934806959640416432L;
    /**
     * With a field declared as Object, Gson's default mapping yields a Double for a JSON number, a
     * String for a string and a map for an object, so readers must check the type before casting.
     */
    @SerializedName("web_tot")
    @Expose
    private Object webTot;

    @SerializedName("web")
    @Expose
    private Object web;

    @SerializedName("mobile_tot")
    @Expose
    private Object mobileTot;

    @SerializedName("mobile")
    @Expose
    private Object mobile;

    @SerializedName("active")
    @Expose
    private Boolean active;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Object getWebTot() {
        return webTot;
    }

    public void setWebTot(Object webTot) {
        this.webTot = webTot;
    }

    public Object getWeb() {
        return web;
    }

    public void setWeb(Object web) {
        this.web = web;
    }

    public Object getMobileTot() {
        return mobileTot;
    }

    public void setMobileTot(Object mobileTot) {
        this.mobileTot = mobileTot;
    }

    public Object getMobile() {
        return mobile;
    }

    public void setMobile(Object mobile) {
        this.mobile = mobile;
    }

}
