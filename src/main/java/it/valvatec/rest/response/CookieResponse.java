/*
 * Gson target for the cookie reply: result.data becomes a Map from cookie name to value, and
 * result.message a string. Either may be null, and a missing data map is the sign to read message
 * for the reason.
 */
package it.valvatec.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The cookies for the web pages as name to value in result.data; result.message tells why when
 * data is missing.
 */
public class CookieResponse {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("data")
        @Expose
        private Map<String, String> data;
        @SerializedName("message")
        @Expose
        private String message;

        public Map<String, String> getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }
    }

}
