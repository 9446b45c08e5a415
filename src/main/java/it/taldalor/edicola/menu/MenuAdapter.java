/*
 * Feeds the side menu's list: every MenuItem is kept in allItems, and mItems exposes only those
 * whose visibility does not exceed currentVisibility. getCount, getItem and getView all read the
 * filtered mItems, so positions, including the selected one, refer to that list. getView reuses
 * rows through a TagHolder and shows either a divider or a labelled row with its icon,
 * highlighting the row whose position equals the selected one. Divider rows are made focusable and
 * clickable, so they handle touches themselves and the list does not report them as item clicks.
 */
package it.taldalor.edicola.menu;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.valvatec.rest.model.menu.MenuItem;
import it.taldalor.edicola.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MenuAdapter extends BaseAdapter {

    private ArrayList<MenuItem> mItems;
    /**
     * Holds the caller's list itself, not a copy; setCurrentVisibility rebuilds mItems from it.
     */
    private ArrayList<MenuItem> allItems;

    /**
     * -1 means no row is highlighted; getView compares this value with each position.
     */
    private int mSelectedIem = -1;

    private int currentVisibility = 1;

    public MenuAdapter(ArrayList<MenuItem> items) {
        mItems = new ArrayList<>(items);
        allItems = items;
        setCurrentVisibility(currentVisibility);
    }


    /**
     * Rebuilds the visible list from scratch each time, so both lowering and raising the level
     * work: at level 1, an item of visibility 2 is dropped and an item of 1 or 0 is kept.
     */
    public void setCurrentVisibility(int currentVisibility){
        this.currentVisibility = currentVisibility;
        // set visible menu items for the current visibility
        mItems = new ArrayList<>(allItems);
        Iterator<MenuItem> iterator = mItems.iterator();
        while(iterator.hasNext()){
            MenuItem item = iterator.next();
            if(item.getVisibility() > currentVisibility){

                iterator.remove();
            }

        }


        // Tells the list to redraw with the new count and rows.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelected_item() {
        return mSelectedIem;
    }

    public void setSelected_item(int selected_item) {
        this.mSelectedIem = selected_item;
    }


    /**
     * Replaces both lists with no filtering and no change notification, so mItems holds every item
     * until setCurrentVisibility runs again.
     */
    public void setItems(ArrayList<MenuItem> items) {
        mItems = new ArrayList<>(items);
        allItems = items;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TagHolder tag;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edicolacontainer_menu_item, null);

            tag = new TagHolder();
            tag.view_item = convertView.findViewById(R.id.item_child);
            tag.text_item = convertView.findViewById(R.id.text_child);
            tag.icon_immagine = convertView.findViewById(R.id.icon_immagine);

            convertView.setTag(tag);
        } else {
            tag = (TagHolder) convertView.getTag();
        }

        MenuItem menuItem = getItem(position);

        // Recycled rows may come from either kind, so each branch sets the visibility of all three
        // parts in both directions.
        if (menuItem.isDivider() == true) {
            tag.view_menu_item= convertView.findViewById(R.id.menu_item_container);
            tag.view_menu_item.setVisibility(View.GONE);

            tag.divider_item= convertView.findViewById(R.id.action_menu_divider);
            tag.divider_item.setVisibility(View.VISIBLE);

            tag.selected_indicator= convertView.findViewById(R.id.selected_indicator);
            tag.selected_indicator.setVisibility(View.GONE);
        }
        else {
            tag.view_menu_item= convertView.findViewById(R.id.menu_item_container);
            tag.view_menu_item.setVisibility(View.VISIBLE);

            tag.divider_item= convertView.findViewById(R.id.action_menu_divider);
            tag.divider_item.setVisibility(View.GONE);

            tag.selected_indicator= convertView.findViewById(R.id.selected_indicator);
            tag.selected_indicator.setVisibility(View.VISIBLE);

            tag.view_item.setVisibility(View.VISIBLE);

            tag.text_item.setText(menuItem.getName());

            tag.icon_immagine.setImageDrawable(menuItem.getIconDrawable(parent.getContext(), menuItem.getIcon()));

            // The memory entry is recognised by its icon file name and drawn in the accent colour;
            // other rows clear any filter a recycled row may still carry.
            if(menuItem.getIcon().equals("menu_icon_memoria.png")){
                tag.text_item.setTextColor(parent.getContext().getResources().getColor(R.color.colorAccent));
                tag.icon_immagine.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.colorAccent));
            }
            else{
                tag.text_item.setTextColor(parent.getContext().getResources().getColor(R.color.list_item_text_color));
                tag.icon_immagine.clearColorFilter();
            }
        }

        // The background and bold type are reset in the else branch because a recycled view may
        // have been the selected row before.
        if (mSelectedIem == position) {
            tag.selected_indicator = convertView.findViewById(R.id.selected_indicator);
            tag.selected_indicator.setVisibility(View.VISIBLE);

            convertView.findViewById(R.id.menu_item_container).setBackground(parent.getContext().getResources().getDrawable(R.drawable.bg_selected_menu_item));
            convertView.findViewById(R.id.selected_indicator).setBackground(parent.getContext().getResources().getDrawable(R.drawable.bg_selected_menu_item_indicator));
            tag.text_item.setTypeface(null, Typeface.BOLD);
        } else {
            convertView.findViewById(R.id.menu_item_container).setBackgroundColor(Color.TRANSPARENT);
            convertView.findViewById(R.id.selected_indicator).setBackgroundColor(Color.TRANSPARENT);
            tag.text_item.setTypeface(null, Typeface.NORMAL);
        }

        // Impostazione di sola visualizzazione
        convertView.setFocusable(menuItem.isDivider());

        // Impostazione di sola visualizzazione
        convertView.setClickable(menuItem.isDivider());

        return convertView;
    }

    /**
     * Caches a row's child views on its tag, so recycled rows skip the lookups for the three
     * fields set at creation; the other three are looked up again on each bind.
     */
    private class TagHolder {
        public View view_menu_item, divider_item, selected_indicator;
        private View view_item;
        private TextView text_item;
        private ImageView  icon_immagine;
    }
}
