/*
 * Gson model wrapping one Result; the setter also lets code build a status without parsing.
 */
package it.valvatec.rest.model.device_status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Status of this device for the logged user. Serializable because AppSettings keeps it.
 */
public class DeviceStatus implements Serializable {

    /**
     * Null when the reply has no "result"; a status built by hand gets it through setResult.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

}
