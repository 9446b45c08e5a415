/*
 * Binds each favourite of a shared LinkedList to a row with its headline, date and page number, a
 * fixed subtitle and a thumbnail loaded by Glide. Clicks go back out by row position. The star
 * goes to PreferitiInterface, the radio button to the parent Preferiti's selectFavorite, and the
 * title, text and image to openSelected. The whole row goes to the OnItemClickListener. setEditing
 * shows or hides the radio buttons on every row, and setParent must come before the first bind
 * because binding reads selection from the parent.
 */
package it.taldalor.edicola.preferiti;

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

import it.db.models.Favorite;
import it.taldalor.edicola.R;

import java.util.LinkedList;

public class PreferitiAdapter extends RecyclerView.Adapter<PreferitiAdapter.ViewHolder> {

    Context mContext;
    /**
     * Static, so all adapters share it; each constructor call replaces it for rows bound
     * afterwards.
     */
    private static OnItemClickListener mListener;
    private PreferitiInterface mStarListener;
    /**
     * The same list object the fragment holds; the code here only reads it.
     */
    private LinkedList<Favorite> mFavorites;
    private RadioButton FavoriteItemRadioBtn;

    /**
     * Null until setParent; Preferiti sets it after each construction and clears it in finalize.
     */
    private Preferiti mPreferiti;

    /**
     * Each change redraws all rows, so every radio button appears or disappears together.
     */
    private boolean isEditing = false;

    private void openSelected(int position)
    {
        mPreferiti.openSelected(position);
    }

    public void setParent(Preferiti preferiti)
    {
        mPreferiti = preferiti;
    }

    public void setEditing(boolean value)
    {
        isEditing = value;
        notifyDataSetChanged();
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public PreferitiAdapter(Context context, LinkedList<Favorite> favorites, OnItemClickListener listener, PreferitiInterface starListener) {
        mContext = context;
        mFavorites = favorites;
        PreferitiAdapter.mListener = listener;
        mStarListener = starListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_favourite_item, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        String itemTitle = mFavorites.get(position).getHeadline();
        // One is added to the stored page number, so a stored 0 shows as "pag 1".
        String pageNumber = mFavorites.get(position).getFormattedDate() + " - pag " + (1 + mFavorites.get(position).getPage_number());

        if (itemTitle != null) {
            // Html.fromHtml turns markup and entities into plain text before display.
            holder.favourite_item_title.setText(Html.fromHtml(itemTitle).toString());
        } // end if

        holder.favourite_item_page_number.setText(Html.fromHtml(pageNumber).toString());
        holder.favourite_item_subtitle.setVisibility(View.VISIBLE);
        holder.favourite_item_subtitle.setText("Articolo");
        // The star and body text are hidden on every row; only the subtitle and image are forced
        // visible.
        holder.star_favourite.setVisibility(View.GONE);
        holder.favourite_item_text.setVisibility(View.GONE);

        try {

            holder.favourite_item_image.setVisibility(View.VISIBLE);
            String path_image = mFavorites.get(position).getPathImage();
            // Glide caches the image on disk, shows the placeholder while loading and on error,
            // and centre-crops it to 100 by 100 pixels. An exception while building the request
            // hides the image view instead.
            Glide.with(mContext)
                    .load(path_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.search_placeholder)
                    .dontAnimate()
                    .centerCrop()
                    .override(100, 100)
                    .error(R.drawable.search_placeholder)
                    .into(holder.favourite_item_image);
        } catch (Exception ex) {
            holder.favourite_item_image.setVisibility(View.GONE);
        } // end try

        // Listeners capture the position at bind time; every change to the list is followed by
        // notifyDataSetChanged, which rebinds rows with current positions.
        holder.bind(mListener, position);

        holder.star_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStarListener.removeFavouriteStar(v, position);
            }
        });

        holder.favourite_item_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreferiti.selectFavorite(position);
            }
        });

        // The checked state is read from the favourite's selected flag through the parent, so it
        // survives row recycling.
        holder.favourite_item_radio.setChecked(mPreferiti.isSelected(position));

        holder.favourite_item_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelected(position);
            }
        });
        holder.favourite_item_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelected(position);
            }
        });
        holder.favourite_item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelected(position);
            }
        });

        // The selection radio shows only in edit mode.
        holder.favourite_item_radio.setVisibility(isEditing? View.VISIBLE : View.GONE);

    } // end onBindViewHolder

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an earlier item is removed.
        return position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mFavorites.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView favourite_item_title;
        TextView favourite_item_subtitle;
        TextView favourite_item_text;
        TextView favourite_item_page_number;
        ImageView favourite_item_image;
        ImageView star_favourite;
        RadioButton favourite_item_radio;

        public ViewHolder(View v) {
            super(v);
            favourite_item_title = v.findViewById(R.id.favourite_item_title);
            favourite_item_subtitle = v.findViewById(R.id.favourite_item_subtitle);
            favourite_item_text = v.findViewById(R.id.favourite_item_text);
            favourite_item_image = v.findViewById(R.id.favourite_item_image);
            favourite_item_page_number = v.findViewById(R.id.favourite_item_page_number);
            star_favourite = v.findViewById(R.id.is_favourite_item);
            favourite_item_radio = v.findViewById(R.id.favourite_item_radio);
        } // end

        //Here Setting Up Listener
        public void bind(final OnItemClickListener listener, final int position) {
            // The whole row reports its bound position to the shared static listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }

    } // end view holder

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


} // end class
