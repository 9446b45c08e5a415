/*
 * Gson target for the purchase check reply, read through getResult().getCode() and getMsg(). The
 * outer object holds only result, so a reply without it gives a null Result that must be tested
 * before reading the code.
 */
package it.valvatec.rest.model.paywall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of a purchase check; result.code "GOOGLE_PAYMENT_OK_GENERIC" means accepted, otherwise
 * result.msg tells why not.
 */
public class PaywallResponse {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("msg")
        @Expose
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

}
