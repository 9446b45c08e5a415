/*
 * Supplies a RecyclerView with one thumbnail cell per page of a Timone. Each cell shows the page's
 * own number, a bitmap decoded from the page's thumbnail file, a highlight when its position
 * equals the selected position, and a marker when it equals the bookmark position. Cells alternate
 * between two layouts by position parity. A changed selection or bookmark shows only after the
 * cells are bound again, for example through notifyDataSetChanged. Clicks go to an
 * AdapterView.OnItemClickListener with a null parent.
 */
package it.taldalor.flipper.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.valvatec.rest.model.timone.Page;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.sfogliatore.R;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Timone timone = null;
    private int selected_page = 0;
    /**
     * -1 matches no position, because adapter positions start at 0, so no bookmark marker is
     * shown.
     */
    private int bookmark_page = -1;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ThumbnailAdapter(Timone timone){
        this.timone = timone;
    }

    public void setSelected_page(int selected_page) {
        this.selected_page = selected_page;
    }

    public void setBookmark_page(int bookmark_page) {
        this.bookmark_page = bookmark_page;
    }

    public Object getItem(int position) {
        // getItemCount keeps positions below the page count, so the modulo leaves them unchanged
        // while binding. With 10 pages, position 12 would map to index 2.
        return (timone.getPages().get(position % timone.getPages().size()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Type 1, given to even positions, uses the right-hand layout. Every other type, including
        // 2 for odd positions, uses the left-hand layout.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.activity_sfogliatore_thumbnail_right, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.activity_sfogliatore_thumbnail_left, parent, false);
                break;
        }
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TagHolder tagHolder = (TagHolder) holder;
        final Page page = (Page) getItem(position);

        // The label is the page's own number, not its position in the list.
        tagHolder.textView.setText(String.valueOf(page.getPage().intValue()));
        Bitmap myBitmap = null;
        String path = page.getPathThumbnail(timone.getPathFolderVersion(holder.itemView.getContext()));
        Log.e("NetworkUtility","Thumb " + position + " PATH: " +path);
        // decodeFile returns null when the file is missing or can't be decoded, which leaves the
        // image empty. Decoding runs synchronously on every bind.
        myBitmap = BitmapFactory.decodeFile(path);
        tagHolder.imageView.setImageBitmap(myBitmap);
        // Both branches set a value because recycled holders keep the background and visibility
        // from their previous binding.
        if (selected_page == position) {
            tagHolder.imageView.setBackgroundResource(R.drawable.bg_stroke_selected_thumb);
        }  else{
            tagHolder.imageView.setBackgroundResource(0);
        }
        if (position == bookmark_page) {
            tagHolder.imagebookmark.setVisibility(View.VISIBLE);
        }  else{
            tagHolder.imagebookmark.setVisibility(View.GONE);
        }
        tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it reflects any moves made since the cell was bound.
                    onItemClickListener.onItemClick(null,v, tagHolder.getAdapterPosition(),tagHolder.getItemId());
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 1 (right layout) and position 1 gives 2 (left layout).
        return position % 2 == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // A null Timone yields an empty list, so no binding happens.
        return timone != null ? timone.getPages().size() : 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class TagHolder extends RecyclerView.ViewHolder {
        public int orientation = 0;

        ImageView imageView;
        ImageView imagebookmark;
        TextView textView;

        /**
         * The three child views are looked up once per holder and reused on every bind.
         */
        TagHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.thumbnail_image);
            textView = itemView.findViewById(R.id.thumbnail_text);
            imagebookmark = itemView.findViewById(R.id.image_bookmark);
        }
    }
}
