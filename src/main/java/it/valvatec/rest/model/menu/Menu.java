/*
 * Gson target for one menu group; items is null, not empty, when the reply has no "items" key.
 */
package it.valvatec.rest.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One group of menu entries; MenuBuilder puts a divider between groups.
 */
public class Menu {

    @SerializedName("items")
    @Expose
    private List<MenuItem> items = null;

    public List<MenuItem> getItems() {
        return items;
    }

}
