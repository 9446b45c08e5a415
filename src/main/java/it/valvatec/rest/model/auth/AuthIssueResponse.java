/*
 * Gson model of the auth reply for an issue, nested as status plus result, with the paywall data
 * inside result.
 */
package it.valvatec.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the auth check for an issue: status "OK" or "KO", and the result with its code, message
 * and the paywall data.
 */
public class AuthIssueResponse {

    /**
     * Kept as the raw string, so callers compare it with "OK" or "KO".
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("result")
    @Expose
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Static nested class, so Gson can build it without an instance of the outer class.
     */
    public static class Result {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("msg")
        @Expose
        private String msg;
        /**
         * Null when the result carries no "data"; DataPaywall is Serializable, so it can be passed
         * on.
         */
        @SerializedName("data")
        @Expose
        private DataPaywall data;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public DataPaywall getData() {
            return data;
        }
    }

}
