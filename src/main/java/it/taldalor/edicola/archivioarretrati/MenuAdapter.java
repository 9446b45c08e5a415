/*
 * Backs an expandable menu of newspapers and their editions. Each NewsstandItem is a group that is
 * shown only when its first edition has issues, and each Edition is a child. getGroupCount counts
 * with the same test that listIndex uses to turn a shown position into an index of the newspapers
 * list. The selected group and child are kept in two fields. A click on a header or row updates
 * them, tells the ChangeEdition listener and redraws the list so the bold styling moves.
 */
package it.taldalor.edicola.archivioarretrati;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.taldalor.edicola.R;

import java.util.List;

public class MenuAdapter extends BaseExpandableListAdapter {

    private List<NewsstandItem> newspapers;
    private ChangeEdition onChangeEditionListener;

    /**
     * Selection state read by getGroupView and getChildView. A click changes it, and the setters
     * and getters let the owner restore it.
     */
    private int child_selected;
    private int group_selected;

    public MenuAdapter(List<NewsstandItem> newspapers, int child_selected, int group_selected) {
        this.newspapers = newspapers;
        this.child_selected = child_selected;
        this.group_selected = group_selected;

        // Probes the raw list index before it is used. For example, with 2 newspapers and
        // group_selected 2, get(2) throws and both fields fall back to 0. A group index that
        // exists but has too few editions resets them the same way.
        try {
            //CONTROLLO SE L'EDITION CORRISPONDE A UN VALIDO INDICE
            newspapers.get(group_selected).getEditions().get(this.child_selected);
        } catch (IndexOutOfBoundsException e) {
            //SE NON è VALIDO SELEZIONO IL TAB CON EDITION A 0
            this.group_selected = 0;
            this.child_selected = 0;
        }
    }

    public void setOnChangeEditionListener(ChangeEdition onChangeEditionListener) {
        this.onChangeEditionListener = onChangeEditionListener;
    }

    @Override
    public int getGroupCount() {
        // A group counts only if its editions list is non-null and non-empty and its first edition
        // has at least one issue. getGroup and getChild map positions onto these groups.
        int count = 0;
        //CONTA SOLO I GRUPPI LA CUI PRIMA EDITION CONTIENE ISSUE
        for (NewsstandItem newspaper : newspapers) {
            if (newspaper.getEditions() != null) {
                if (newspaper.getEditions().size() > 0) {
                    if (newspaper.getEditions().get(0).getIssues() != null) {
                        if (newspaper.getEditions().get(0).getIssues().size() > 0) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports zero children for every group.
        return 0;
    }

    @Override
    public NewsstandItem getGroup(int groupPosition) {
        return newspapers.get(listIndex(groupPosition));
    }

    @Override
    public Edition getChild(int groupPosition, int childPosition) {
        // With a single newspaper, every group position is treated as the first one.
        if (newspapers.size() == 1)
            groupPosition = 0;
        return newspapers.get(listIndex(groupPosition)).getEditions().get(childPosition);
    }

    /**
     * The index in newspapers of the group at groupPosition, among the newspapers getGroupCount
     * counts, in list order. A position with no such group is returned as it is.
     */
    private int listIndex(int groupPosition) {
        // Starts at -1 so that the first newspaper that qualifies is counted as position 0 by the
        // pre-increment.
        int group = -1;
        for (int i = 0; i < newspapers.size(); i++) {
            List<Edition> editions = newspapers.get(i).getEditions();
            // Because && short-circuits, ++group runs only for a newspaper that passes every check
            // before it, so skipped newspapers do not advance the count. For example, with [A
            // without issues, B, C], position 1 skips A, counts B as 0 and C as 1, and returns 2.
            if (editions != null && editions.size() > 0 && editions.get(0).getIssues() != null
                    && editions.get(0).getIssues().size() > 0 && ++group == groupPosition)
                return i;
        }
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the two positions as decimal text, so group 1 with child 2 gives the id 12.
        return Long.parseLong(groupPosition + "" + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Builds a new row only when there is no recycled view to rebind.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.fragment_archivioarretrati_menu_header, null);
        }

        NewsstandItem newspaper = getGroup(groupPosition);

        TextView textView = convertView.findViewById(R.id.text_menu_item);
        textView.setText(newspaper.getName());
        textView.setTextColor(convertView.getContext().getResources().getColor(R.color.textColor_ricerca_black));
        ((ExpandableListView) parent).expandGroup(groupPosition);

        // group_selected is compared with the shown position, not with the index in the newspapers
        // list.
        if (group_selected == groupPosition) {
            //SELEZIONO IL GRUPPO
            textView.setTypeface(null, Typeface.BOLD);
            textView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.menu_list_item_selected_color));
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setBackgroundColor(convertView.getContext().getResources().getColor(android.R.color.transparent));
        }

        // The listener is set again on every bind because a recycled view may now stand for
        // another position, and groupPosition is captured per bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
                // A header click selects the first edition of that group and reports it to the
                // listener as edition 0.
                child_selected = 0;
                group_selected = groupPosition;
                if (onChangeEditionListener != null) {
                    onChangeEditionListener.changeEdition(0, groupPosition);
                }
                // Rebinds all rows so the previous selection loses its bold styling.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.fragment_archivioarretrati_menu_item, null);
            // The holder is tagged only on a fresh view. Recycled views come from this method and
            // so already carry one.
            ChildHolder childHolder = new ChildHolder();
            childHolder.textView = convertView.findViewById(R.id.text_menu_item);
            convertView.setTag(childHolder);
        }

        final ChildHolder childHolder = (ChildHolder) convertView.getTag();

        final Edition edition = getChild(groupPosition, childPosition);

        childHolder.textView.setText(edition.getEditionDescription());

        if (group_selected == groupPosition && child_selected == childPosition) {
            //SELEZIONO IL CHILD
            childHolder.textView.setTypeface(null, Typeface.BOLD);
        } else {
            childHolder.textView.setTypeface(null, Typeface.NORMAL);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
                child_selected = childPosition;
                group_selected = groupPosition;
                if (onChangeEditionListener != null) {
                    onChangeEditionListener.changeEdition(childPosition, groupPosition);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Does not call notifyDataSetChanged, so the new list appears only after the caller refreshes
     * the list.
     */
    public void setNewspapers(List<NewsstandItem> newspapers) {
        this.newspapers = newspapers;
    }

    public interface ChangeEdition {
        /**
         * Receives the child position first and the group position second, as both click handlers
         * pass them.
         */
        public void changeEdition(int edition, int tab);
    }

    private class ChildHolder {
        private TextView textView;
    }

    public int getChild_selected() {
        return child_selected;
    }

    /**
     * Like the other setters, this does not redraw the list.
     */
    public void setChild_selected(int child_selected) {
        this.child_selected = child_selected;
    }

    public int getGroup_selected() {
        return group_selected;
    }

    public void setGroup_selected(int group_selected) {
        this.group_selected = group_selected;
    }
}
