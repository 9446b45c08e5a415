/*
 * Gson model of the status result, with a code and nested data carrying the display message.
 */
package it.valvatec.rest.model.device_status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "result" of the device status: the code, and the data with the message to show the user.
 * CallAPI builds one by hand to carry an error text as code.
 */
public class Result implements Serializable {

    /**
     * Has a setter but no getter in this class.
     */
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * There is no setter for data, so a Result built by hand carries only a code, and getData
     * returns null for it.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public void setCode(String code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static nested and Serializable, so it is written along with Result; a value that could not
     * be serialised would make the whole status fail.
     */
    public static class Data implements Serializable {

        @SerializedName("display_message")
        @Expose
        private String displayMessage;

        public String getDisplayMessage() {
            return displayMessage;
        }
    }

}
