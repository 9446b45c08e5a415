/*
 * Gson maps a JSON object with the keys user_message, paywall and error onto these three fields
 * through their SerializedName annotations. Any key missing from the JSON leaves its field null,
 * so callers null-check each getter before use; the nested Paywall carries the access flags and
 * store data.
 */
package it.valvatec.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.valvatec.rest.model.UserMessage;

import java.io.Serializable;

public class DataPaywall implements Serializable
{

    @SerializedName("user_message")
    @Expose
    private UserMessage userMessage;
    @SerializedName("paywall")
    @Expose
    private Paywall paywall;
    /**
     * Read and written through getErrorMessage and setErrorMessage rather than a getError pair,
     * while the JSON key stays error; the getter returns null when the response has no error key.
     */
    @SerializedName("error")
    @Expose
    private String error;

    /**
     * 
     * @return
     *     The userMessage
     */
    public UserMessage getUserMessage() {
        return userMessage;
    }

    /**
     * 
     * @param userMessage
     *     The user_message
     */
    public void setUserMessage(UserMessage userMessage) {
        this.userMessage = userMessage;
    }

    /**
     * 
     * @return
     *     The paywall
     */
    public Paywall getPaywall() {
        return paywall;
    }

    /**
     * 
     * @param paywall
     *     The paywall
     */
    public void setPaywall(Paywall paywall) {
        this.paywall = paywall;
    }

    /**
     *
     * @return
     *     Error message or null
     */
    public String getErrorMessage() {
        return error;
    }

    /**
     *
     * @param error
     *     The error
     */
    public void setErrorMessage(String error) {
        this.error = error;
    }

}
