/*
 * Wraps the keywords array of a JSON response, which Gson fills with AvvisamiKeywordGet entries.
 * The list stays null, not empty, when the key is absent.
 */
package it.valvatec.rest.model.avvisami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvvisamiDataGet {

    @SerializedName("keywords")
    @Expose
    private List<AvvisamiKeywordGet> keywords = null;

    /**
     * 
     * @return
     *     The keywords
     */
    public List<AvvisamiKeywordGet> getKeywords() {
        return keywords;
    }

    /**
     * 
     * @param keywords
     *     The keywords
     */
    public void setKeywords(List<AvvisamiKeywordGet> keywords) {
        this.keywords = keywords;
    }

}
