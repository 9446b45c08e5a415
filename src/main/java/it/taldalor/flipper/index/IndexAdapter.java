/*
 * Binds article entries to rows showing section, title and page number, and reports the tapped
 * row's page string through OnItemClickListener. getFirstIndex maps a numeric page to the first
 * row on that page so the host can scroll there.
 */
package it.taldalor.flipper.index;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.valvatec.rest.model.articles.ArticleData;
import it.taldalor.sfogliatore.R;

import java.util.ArrayList;

public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.ViewHolder> {

    /**
     * The caller's list is stored as given; getItemCount and binding read it directly.
     */
    ArrayList<ArticleData> mIndexList;
    private OnItemClickListener mListener;

    public IndexAdapter(ArrayList<ArticleData> mIndexList, OnItemClickListener listener) {
        this.mIndexList = mIndexList;
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String page);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.activity_index_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The section is upper-cased, then HTML-parsed; the title drops only literal uppercase
        // "<BR>" tags before parsing and is flattened to plain text by toString, losing any
        // styling.
        holder.indexSection.setText(Html.fromHtml(mIndexList.get(position).getSection().toUpperCase()));
        holder.indexTitle.setText(Html.fromHtml(mIndexList.get(position).getContent().replace("<BR>", "")).toString());
        holder.indexNum.setText(mIndexList.get(position).getPage());

        // Rebinding replaces the recycled row's click listener, so a tap reports the page of the
        // entry now shown.
        holder.bind(mListener, mIndexList.get(position).getPage());
    }

    @Override
    public int getItemCount() {
        return mIndexList.size();
    }

    public int getFirstIndex(int scorllPosition) {
        for (int x = 0; x < mIndexList.size(); x++) {
            // Every page must be a decimal integer string, or parseInt throws. For pages "3", "3",
            // "5" and position 5 the result is 2; for position 4 nothing matches and 0 is
            // returned.
            if (Integer.parseInt(mIndexList.get(x).getPage()) == scorllPosition) {
                return x;
            }
        }
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView indexSection;
        TextView indexTitle;
        TextView indexNum;

        public ViewHolder(View itemView) {
            super(itemView);
            indexSection = itemView.findViewById(R.id.index_section_name);
            indexTitle = itemView.findViewById(R.id.index_item_name);
            indexNum = itemView.findViewById(R.id.index_page_num);
        }

        public void bind(final OnItemClickListener listener, final String page) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(page);

                }
            });
        }
    }
}
