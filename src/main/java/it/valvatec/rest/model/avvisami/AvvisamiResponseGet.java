/*
 * Gson root of the keyword reply, reached as result, then data.
 */
package it.valvatec.rest.model.avvisami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The keywords of a user, under result.data.
 */
public class AvvisamiResponseGet {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Static nested class for Gson; result and data are each null when absent, so both levels must
     * be checked.
     */
    public static class Result {

        @SerializedName("data")
        @Expose
        private AvvisamiDataGet data;

        public AvvisamiDataGet getData() {
            return data;
        }
    }

}
