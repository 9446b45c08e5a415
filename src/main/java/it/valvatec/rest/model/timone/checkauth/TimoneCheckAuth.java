/*
 * Gson target that reads only status and result.msg, so the timone reply body can be parsed a
 * second time just for its refusal. msg is null when either result or msg is missing, and the
 * reason string is then compared with the refusal codes.
 */
package it.valvatec.rest.model.timone.checkauth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The same reply as TimoneResponse, read only for the refusal: status "KO" and result.msg
 * (e.g. MAX_DEVICES_EXCEEDED, AUTH_FOR_ISSUE_KO_NO_AUTH).
 */
public class TimoneCheckAuth {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("result")
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        @Expose
        @SerializedName("msg")
        private String msg;

        public String getMsg() {
            return msg;
        }
    }

}
