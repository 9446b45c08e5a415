/*
 * Feeds a RecyclerView from a list of NewsstandItem, one row per item. Each row shows the item's
 * name, the date of its first issue, a fixed subtitle and the cover of its last issue. A tap on
 * the whole row goes to the static OnItemClickListener, while taps on the title, text, cover or
 * radio button go to the EdizioniScaricate parent. setParent must be called before any row is
 * bound, because binding asks the parent which rows are selected. setEditing shows or hides the
 * radio buttons on every row.
 */
package it.taldalor.edicola.edizioniscaricate;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.taldalor.edicola.R;
import it.taldalor.utility.Utility;

import java.util.List;

public class EdizioniScaricateAdapter extends RecyclerView.Adapter<EdizioniScaricateAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so its size is the item count and changes made by the caller
     * show up once the adapter is notified.
     */
    private List<NewsstandItem> mArchivedEditions;
    Context mContext;
    /**
     * Static, so one listener is shared by every instance of this adapter and each constructor
     * call replaces it.
     */
    private static OnItemClickListener mListener;
    /**
     * Parent that tracks selection and opens editions; it stays null until setParent is called.
     */
    private EdizioniScaricate mEdizioniScaricate;

    private boolean isEditing=false;

    public EdizioniScaricateAdapter(final Context context, final List<NewsstandItem> archivedEditions, OnItemClickListener listener) {
        mContext = context;
        mArchivedEditions = archivedEditions;
        EdizioniScaricateAdapter.mListener = listener;
    }

    private void openSelected(final int position){
        mEdizioniScaricate.openSelected(position);
    }

    public void setParent(EdizioniScaricate edizioniScaricate){
        mEdizioniScaricate = edizioniScaricate;
    }

    /**
     * notifyDataSetChanged rebinds the rows already on screen, so they pick up the new radio
     * visibility.
     */
    public void setEditing(boolean editing){
        isEditing = editing;
        notifyDataSetChanged();
    }

    /**
     * The row reuses the fragment_favourite_item layout, so its star view is hidden once per
     * holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView favourite_item_title, favourite_item_text, favourite_item_subtitle, favourite_item_page_number;
        RadioButton favourite_item_radio;

        ImageView favourite_item_image, star_favourite;

        public ViewHolder(View itemView) {
            super(itemView);
            favourite_item_title = itemView.findViewById(R.id.favourite_item_title);
            favourite_item_text = itemView.findViewById(R.id.favourite_item_text);
            favourite_item_subtitle = itemView.findViewById(R.id.favourite_item_subtitle);
            favourite_item_image = itemView.findViewById(R.id.favourite_item_image);
            favourite_item_page_number = itemView.findViewById(R.id.favourite_item_page_number);
            star_favourite = itemView.findViewById(R.id.is_favourite_item);
            favourite_item_radio = itemView.findViewById(R.id.favourite_item_radio);

            star_favourite.setVisibility(View.GONE);

        }
        /**
         * The position is fixed at bind time, unlike the other handlers in onBindViewHolder, which
         * read getBindingAdapterPosition when clicked.
         */
        public void bind(final OnItemClickListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_favourite_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        String title = mArchivedEditions.get(position).getName();

        if (title != null) {

            holder.favourite_item_title.setText(Html.fromHtml(title).toString());
        }

        List<Edition> editions = mArchivedEditions.get(position).getEditions();

        // Each item needs at least one edition with at least one issue. These lookups sit outside
        // the try below, so an empty list throws here. The date label uses the first issue.
        Issue issue = editions.get(0).getIssues().get(0);

        String data = Utility.convertDateFormat(issue.getIssue());

        holder.favourite_item_page_number.setText((data == null) ? "" : data);


        holder.favourite_item_subtitle.setVisibility(View.VISIBLE);
        holder.favourite_item_subtitle.setText(R.string.downloaded_edition_subtitle);

        try {

            holder.favourite_item_image.setVisibility(View.VISIBLE);
            // The cover uses the last issue instead: with three issues, the date comes from index
            // 0 and the image from index 2. Any exception here or while starting the Glide request
            // hides the image rather than failing the bind.
            List<Issue> issues = mArchivedEditions.get(position).getEditions().get(0).getIssues();
            // Loads a 100×100 center-cropped thumbnail, cached on disk with DiskCacheStrategy.ALL,
            // and shows the placeholder both while loading and on error.
            Glide.with(mContext)
                    .load(issues.get(issues.size() - 1).getCoverLow())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.search_placeholder)
                    .dontAnimate()
                    .centerCrop()
                    .override(100, 100)
                    .error(R.drawable.search_placeholder)
                    .into(holder.favourite_item_image);

        } catch (Exception e) {

            holder.favourite_item_image.setVisibility(View.GONE);
        }

        holder.bind(mListener, position);

        holder.favourite_item_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mEdizioniScaricate.selectEdition( holder.getBindingAdapterPosition() );
            }
        });

        // Read from the parent on every bind, because a recycled holder still carries the previous
        // row's checked state.
        holder.favourite_item_radio.setChecked(mEdizioniScaricate.isSelected(position));

        holder.favourite_item_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openSelected(holder.getBindingAdapterPosition());
            }
        });

        holder.favourite_item_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openSelected(holder.getBindingAdapterPosition());
            }
        });

        holder.favourite_item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openSelected(holder.getBindingAdapterPosition());
            }
        });

        holder.favourite_item_radio.setVisibility(isEditing ? View.VISIBLE : View.GONE);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mArchivedEditions.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
