/*
 * Gson target for the top-level menu reply: a list of Menu groups in JSON order, each with its own
 * MenuItem list.
 */
package it.valvatec.rest.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The side menu as a list of groups. The list stays null when "menu" is absent.
 */
public class MenuResponse {

    @SerializedName("menu")
    @Expose
    private List<Menu> menu = null;

    public List<Menu> getMenu() {
        return menu;
    }

}
