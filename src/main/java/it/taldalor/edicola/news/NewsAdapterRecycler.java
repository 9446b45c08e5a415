/*
 * Binds news items to list rows showing a plain-text title, a reformatted date and an image loaded
 * with Glide. Each bind attaches a click handler that passes the item's link to the listener given
 * at construction. That listener is kept in a static field, so all instances use the one passed to
 * the most recently constructed adapter. The list is held by reference and is not copied, and the
 * row count always equals its size.
 */
package it.taldalor.edicola.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.valvatec.rest.model.news.NewsData;
import it.taldalor.edicola.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsAdapterRecycler extends RecyclerView.Adapter<NewsAdapterRecycler.ViewHolder> {
    Context mContext;
    ArrayList<NewsData> mNewsDataList;
    /**
     * Static: each new adapter overwrites it, and every ViewHolder bound afterwards gets the
     * latest listener.
     */
    private static OnItemClickListener mListener;

    public NewsAdapterRecycler(Context context, ArrayList<NewsData> list, OnItemClickListener listener) {
        this.mContext = context;
        this.mNewsDataList = list;
        this.mListener = listener;
    }

    @Override
    public NewsAdapterRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_news_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsAdapterRecycler.ViewHolder holder, int position) {
        if(mNewsDataList.get(position).title != null)
            holder.newsTitle.setText(Html.fromHtml(mNewsDataList.get(position).title).toString());
        // The desc view holds the item's date, not a description.
        holder.newsDesc.setText(reformatDate(mNewsDataList.get(position).lastBuildDate));

        // A null enclosures or attributes throws before Glide starts, landing in the catch, which
        // shows the logo instead; a bad URL that Glide itself fails to load shows the placeholder
        // through error().
        try {
            Glide.with(mContext)
                    .load(mNewsDataList.get(position).enclosures.attributes.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.latest_news_placeholder)
                    .error(R.drawable.latest_news_placeholder)
                    .into(holder.newsImage);
        } catch (Exception e) {
            Glide.with(mContext)
                    .load(R.drawable.logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.latest_news_placeholder)
                    .into(holder.newsImage);
        }

        // Rebinding on every call replaces the click handler, so a recycled holder opens the link
        // of its current item.
        holder.bind(mListener, mNewsDataList.get(position).link);
    }

    @Override
    public int getItemCount() {
        return mNewsDataList.size();
    }

    /**
     * Converts an RFC 822 style date such as "Wed, 09 Jan 2019 15:07:00 +0000" to "dd/MM/yyyy" in
     * the device's time zone; a device on UTC gets "09/01/2019".
     */
    private String reformatDate(String originalDate) {
        // EEE, dd MMM yyyy HH:mm:ss Z
        // Wed, 09 Jan 2019 15:07:00 +0000
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        Date date = null;
        try {
            date = originalDate != null ? sdf.parse(originalDate) : null;
            // The formatter is swapped only after a successful parse; on a ParseException it stays
            // the parsing pattern, but date is null, so it is not used.
            sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A missing date stays empty, and one in another pattern is shown as it came.
        return date != null ? sdf.format(date) : originalDate;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    /**
     * Caches the three row views once per inflation, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView newsTitle;
        TextView newsDesc;
        ImageView newsImage;

        public ViewHolder(View itemView) {
            super(itemView);
            newsTitle = itemView.findViewById(R.id.titolo_news);
            newsDesc = itemView.findViewById(R.id.desc_news);
            newsImage = itemView.findViewById(R.id.news_image);
        }

        public void bind(final OnItemClickListener listener, final String link) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(link);
                }
            });
        }
    }
}
