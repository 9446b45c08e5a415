/*
 * Gson target holding only the Timone object under "timone"; a refused reply has no such key and
 * yields a null Timone.
 */
package it.valvatec.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the timone call when the issue may be read. Starter parses it with a plain Gson.
 */
public class TimoneResponse {

    @Expose
    @SerializedName("timone")
    private Timone timone;

    public Timone getTimone() {
        return timone;
    }

}
