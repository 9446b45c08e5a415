/*
 * Shows search results in a RecyclerView, giving each result row a title, a text, a date-and-page
 * line and an image loaded through Glide. The item's highlight data may wrap title and text
 * fragments in <mark> tags; the tags are stripped and the first marked fragment gets a yellow
 * background. Tapping a row reads the item at the adapter position and passes its newspaper,
 * edition, issue, date, page and numeric id to the listener given at construction. The adapter and
 * its view holders share one list reference, which setNewList replaces.
 */
package it.taldalor.edicola.ricerca;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.valvatec.rest.model.ricerca.RicercaItem;
import it.taldalor.edicola.R;

import java.util.ArrayList;

public class RicercaAdapter extends RecyclerView.Adapter<RicercaAdapter.RicercaViewHolder>  {

	/**
	 * Result rows, held by reference as passed in; a null list is treated by getItemCount as
	 * empty.
	 */
	private ArrayList<RicercaItem> mArrayList;
	private final ListItemClickListener mOnClickListener;
	/**
	 * Constructor context, used for every Glide request in bind; inflation uses the parent's
	 * context instead.
	 */
	private Context context;


	public RicercaAdapter(Context activity, ArrayList<RicercaItem> list, ListItemClickListener listener) {
		context = activity;
		mArrayList = list;
		mOnClickListener = listener;
	}

	@NonNull
	@Override
	public RicercaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		int layoutIdForListItem = R.layout.fragment_ricerca_item_list;
		View view;
		// View type 1 inflates the loader row and any other type inflates the result row, and both
		// are wrapped in the same RicercaViewHolder.
		if (viewType == 1){
			view = LayoutInflater.from(context).inflate(R.layout.list_item_loader, parent, false);
		}else{
			view = LayoutInflater.from(context).inflate(layoutIdForListItem, parent, false);
		}
		return new RicercaAdapter.RicercaViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RicercaViewHolder holder, int position) {
		// Only type 0 rows are bound, so loader rows keep their inflated content.
		if (holder.getItemViewType() == 0){
			holder.bind(position);
		}
	}

	@Override
	public int getItemCount() {
		if (mArrayList != null){
			return mArrayList.size();
		}
		return 0;
	}

	class RicercaViewHolder  extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		public final TextView mTitoloTextView;
		public final TextView mDescTextView;
		public final TextView mDataTextView;
		public final ImageView mImageView;

		public RicercaViewHolder(View itemView) {
			super(itemView);

			mTitoloTextView = itemView.findViewById(R.id.text_titolo_ricerca_item_list);
			mDescTextView = itemView.findViewById(R.id.text_desc_ricerca_item_list);
			mDataTextView = itemView.findViewById(R.id.text_data_ricerca_item_list);
			mImageView = itemView.findViewById(R.id.img_ricerca_item_list);


			// The whole row is the click target, handled by onClick below.
			itemView.setOnClickListener(this);
		}

		/**
		 * Fills one row from the item at position. Title and text are chosen separately: each uses
		 * the first highlight entry when its list exists, else the plain headline or text, so a
		 * highlighted title can sit over a plain description.
		 */
		void bind(int position) {

			//evidenziazione ricerche
			if (mArrayList.get(position).getHighlight() != null){
				if (mArrayList.get(position).getHighlight().getHeadline() != null){
					// Only the first fragment is used, so the list must hold at least one entry or
					// get(0) throws.
					String headline = mArrayList.get(position).getHighlight().getHeadline().get(0);
					highlight(mTitoloTextView, headline);
				}else{
					mTitoloTextView.setText(mArrayList.get(position).getHeadline());
				}
				if (mArrayList.get(position).getHighlight().getText() != null ){
					String text = mArrayList.get(position).getHighlight().getText().get(0);
					highlight(mDescTextView, text);
				}else{
					mDescTextView.setText(mArrayList.get(position).getText());
				}
			}else{//mettiamo titolo e testo normali
				mTitoloTextView.setText(mArrayList.get(position).getHeadline());
				mDescTextView.setText(mArrayList.get(position).getText());
			}

			// Example: formatted date D and page 4 give "D - pag 4".
			mDataTextView.setText(mArrayList.get(position).getFormattedDate() + " - pag " +mArrayList.get(position).getPage());

			//caricamento immagine
			try{
				// Loads the item image with full disk caching and shows the search placeholder
				// while loading and when the load fails; an exception thrown while building the
				// request loads the logo instead, without disk caching.
				Glide.with(context)
						.load(mArrayList.get(position).getImage())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.search_placeholder)
						.dontAnimate()
						.error(R.drawable.search_placeholder)
						.into(mImageView);
			}catch (Exception e){
				// fall back to the logo
				Glide.with(context)
						.load(R.drawable.logo)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.placeholder(R.drawable.search_placeholder)
						.into(mImageView);

			}


		}

		//evidenziazione di un testo
		private void highlight(TextView textToHighlight, String text) {

			// Expects at least one "<mark>" tag, because split_1[1] is read unconditionally. Only
			// the first marked pair is highlighted. Example: "Roma <mark>oggi</mark> sera" gives
			// split_1 = ["Roma ", "oggi</mark> sera"] and split_2 = ["oggi", " sera"].
			String[] split_1 = text.split("<mark>", 2);	//titolo testo al quale aggiungere la stringa evidenziata

			String string3 = split_1[0];	//stringa iniziale

			String[] split_2 = split_1[1].split("</mark>", 2);

			String string4 = split_2[0];	//stringa evidenziata

			if (split_2.length > 1){

				// The tags are dropped and the pieces rejoined: "Roma oggi sera". In the example
				// the span covers index 5 to 9. Later marks lose their tags and keep their text.
				String final_string = string3 + string4 + split_2[1].replace("<mark>", "").replace("</mark>", "");
				Spannable spannable = new SpannableString(final_string);
				spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), final_string.indexOf(string4), final_string.indexOf(string4) + string4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textToHighlight.setText(spannable);

			}else{

				// No "</mark>" closes the marked text, so it runs to the end of the string.
				String final_string = string3 + string4;
				Spannable spannable = new SpannableString(final_string);

				spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), final_string.indexOf(string4), final_string.indexOf(string4) + string4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textToHighlight.setText(spannable);

			}
		}

		@Override
		public void onClick(View view) {

			// A row tapped while the list changes or it is removed has no position.
			if (getAdapterPosition() == RecyclerView.NO_POSITION)
				return;
			// getId must be a decimal integer string or parseInt throws here; note the listener
			// takes the values in a different order than they are read.
			int id = Integer.parseInt(mArrayList.get(getAdapterPosition()).getId());
			String date = mArrayList.get(getAdapterPosition()).getDate();
			String edition = mArrayList.get(getAdapterPosition()).getEdition();
			String testata = mArrayList.get(getAdapterPosition()).getNewspaper();
			String issue = mArrayList.get(getAdapterPosition()).getIssue();
			int page = mArrayList.get(getAdapterPosition()).getPage();
			mOnClickListener.onListItemClick(testata, edition, issue, date, page, id);

		}
	}

	/**
	 * Only replaces the reference shared with the view holders; no notify method is called here,
	 * so the RecyclerView shows the new rows only after a separate change notification.
	 */
	public void setNewList(ArrayList<RicercaItem> list){

		mArrayList = list;

	}

	/**
	 * Receives a tapped result's newspaper, edition, issue, date, page and article id.
	 */
	public interface ListItemClickListener {
		void onListItemClick(String testata,String edition, String issue, String date, int page, int idArticolo);
	}


}
