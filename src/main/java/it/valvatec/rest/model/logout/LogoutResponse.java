/*
 * Gson target for the logout reply, holding only status, which stays null when the key is missing.
 */
package it.valvatec.rest.model.logout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the logout; "OK" means the token was dropped.
 */
public class LogoutResponse {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }

}
