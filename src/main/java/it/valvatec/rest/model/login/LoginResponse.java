/*
 * Gson target for the login reply. The top level carries status, the nested Result carries the
 * code and, on success, a Data block with the token and the user's identity fields. Callers read
 * status first and then go down result.data. Each level is null when its key is absent, so every
 * object getter in the chain may return null.
 */
package it.valvatec.rest.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the login: status "OK" with the user data, or "KO" with the result code.
 */
public class LoginResponse {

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
     * Both fields stay null when the reply omits them; a refused login fills code but may leave
     * data null.
     */
    public static class Result {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("data")
        @Expose
        private Data data;

        public String getCode() {
            return code;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        @SerializedName("token")
        @Expose
        private String token;
        @SerializedName("username")
        @Expose
        private String username;
        /**
         * int, so a missing key gives 0 instead of a null that would fail when unboxed.
         */
        @SerializedName("user_id")
        @Expose
        private int userId;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("display_message")
        @Expose
        private String displayMessage;
        @SerializedName("name")
        @Expose
        private String name;

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public int getUserId() {
            return userId;
        }

        public String getEmail() {
            return email;
        }

        public String getDisplayMessage() {
            return displayMessage;
        }

        public String getName() {
            return name;
        }
    }

}
