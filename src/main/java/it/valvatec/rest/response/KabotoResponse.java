/*
 * Gson target shared by several calls, holding the entries under result.data, which are looked up
 * by their KabotoData key. The list is null, not empty, when data is absent.
 */
package it.valvatec.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the conf/service calls (and of device bind, unbind and token refresh): the entries are
 * in result.data.
 */
public class KabotoResponse {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("data")
        @Expose
        private List<KabotoData> data = null;

        public List<KabotoData> getData() {
            return data;
        }
    }

}
