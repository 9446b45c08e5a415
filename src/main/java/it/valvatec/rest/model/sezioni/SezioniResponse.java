/*
 * Gson target that nests the section names as result.data.sections. Any missing level leaves a
 * null, so reading the names takes null checks on result, then data, then the list.
 */
package it.valvatec.rest.model.sezioni;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Section names of an edition, under result.data.sections.
 */
public class SezioniResponse {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        @SerializedName("sections")
        @Expose
        private List<String> sections = null;

        public List<String> getSections() {
            return sections;
        }
    }

}
