/*
 * A menu entry mapped by Gson from JSON keys such as name, icon, action, id and visibility, plus
 * an order and a divider flag that have no JSON annotations and are set in code. Besides the
 * accessors, getIconDrawable turns an icon file name into a drawable from the app's own resources.
 * If that lookup fails, it falls back to one fixed drawable named menu_icon_archivio.
 */
package it.valvatec.rest.model.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItem implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("action")
    private String action;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("visibility_name")
    private String visibilityName;
    @Expose
    @SerializedName("visibility")
    private int visibility;
    private int order;
    private boolean isDivider;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVisibilityName() {
        return visibilityName;
    }

    public void setVisibilityName(String visibilityName) {
        this.visibilityName = visibilityName;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public boolean isDivider() {
        return isDivider;
    }

    public void setDivider(boolean divider) {
        isDivider = divider;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The icon parameter, not the icon field, is looked up. A null icon throws at the replace
     * call.
     */
    public Drawable getIconDrawable(Context mContext, String icon) {
        Drawable iconDrawable = null;

        // Resource names have no extension, so "home.png" becomes "home" before lookup. Only the
        // first-found ".png" text is not special: every occurrence is removed.
        icon = icon.replace(".png", "");

        Resources resources = mContext.getResources();
        // getIdentifier returns 0 when no drawable has that name. Loading id 0 then throws
        // NotFoundException, which the catch below turns into null.
        final int resourceId = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());

        try {
            iconDrawable = ResourcesCompat.getDrawable(resources, resourceId, null);
        } catch (Resources.NotFoundException e) {
            Log.w("MENU", "Drawable " + resourceId + " load error " + e.getLocalizedMessage());
            iconDrawable = null;
        }
        if (iconDrawable == null) {
            // The fallback is loaded only if its own id is found (greater than 0). Otherwise the
            // method returns null.
            int iconArchivio = mContext.getResources().getIdentifier("menu_icon_archivio", "drawable", mContext.getPackageName());
            if (iconArchivio > 0) {
                iconDrawable = ResourcesCompat.getDrawable(resources, iconArchivio, null);
            }
        }
        return iconDrawable;
    }

}
