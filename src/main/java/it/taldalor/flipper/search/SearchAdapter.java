/*
 * Supplies the rows of the search results list, one per Favorite hit. Each row shows the edition
 * date and page, and an excerpt of the article text with its HTML stripped, starting at the first
 * case-insensitive match. It also shows the headline, or the subhead when there is no headline,
 * and an optional image fetched with Glide. highlight marks the first match of the search term
 * that ignores accents and case with a yellow background, and inflated rows are reused through
 * TagHolder.
 */
package it.taldalor.flipper.search;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.db.models.Favorite;
import it.valvatec.rest.Params;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.Utility;

import java.text.Normalizer;
import java.util.LinkedList;

import org.jsoup.Jsoup;

public class SearchAdapter extends BaseAdapter {

	/**
	 * The list is held by reference from the caller, so it is the same list Search hands back in
	 * its result.
	 */
	private LinkedList<Favorite> search_result;
	private Timone timone;
	private String search;

	/**
	 * search is the search term, used both to place the excerpt and to highlight it.
	 */
	public SearchAdapter(Timone timone, LinkedList<Favorite> search_result, String search) {
		this.search_result = search_result;
		this.timone = timone;
		this.search = search;
	}

	@Override
	public int getCount() {
		return search_result.size();
	}

	@Override
	public Favorite getItem(int i) {
		return search_result.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, because Favorite exposes no id that this adapter
		// uses.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// A layout is inflated only when no recycled view is given, and TagHolder caches its child
		// views so that findViewById runs once per row view.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			view = inflater.inflate(R.layout.activity_search_item, null);
			TagHolder tag = new TagHolder();
			tag.text_message = view.findViewById(R.id.search_item_text);
			tag.text_page = view.findViewById(R.id.search_item_page);
			tag.text_title = view.findViewById(R.id.search_item_title);
			tag.image = view.findViewById(R.id.search_item_image);
			tag.container = view.findViewById(R.id.search_item_container);

			view.setTag(tag);
		}

		Favorite fav = getItem(i);

		TagHolder tag = (TagHolder) view.getTag();
		// The first eight characters of the Timone version go through Utility.convertDateFormat,
		// so a shorter version makes substring throw.
		tag.text_page.setText(Utility.convertDateFormat(timone.getVersion().substring(0, 8)) + " - pag " + fav.getPage_number());
		// Jsoup turns the stored HTML into plain text, and a null text becomes empty.
		String textArticle = (fav.getText() != null) ? Jsoup.parse(fav.getText()).text() : "";
		if (textArticle != null && !textArticle.equals("")) {
			// voglio indicizzare la posizione in cui si trova la search
			int index = textArticle.toLowerCase().indexOf(search.toLowerCase());
			String substring_text;
			// For a 500-character text with a match at 350, the excerpt is 350..500 plus "...";
			// with a match at 100, it is 100..300. A match at 0 or no match takes the first 200
			// characters, and "..." is always appended.
			if (index > 0) {
				// al massimo 200 caratteri a partire dall'occorrenza
				if(index + 200 > textArticle.length())
					substring_text =  textArticle.substring(index, textArticle.length()) + "...";
				else
					substring_text =  textArticle.substring(index, index + 200) + "...";
			} else {
				substring_text =  textArticle.substring(0, Math.min(200, textArticle.length())) + "...";
			}
			highlight(tag.text_message, substring_text);
		} else
			tag.text_message.setText("");

		// The background is reset on every bind because row views are recycled.
		tag.container.setBackgroundColor(Color.TRANSPARENT);

		String text_title = "";
		// The headline is preferred, then the subhead; when both are empty the title view is
		// hidden.
		if (fav.getHeadline() != null && !fav.getHeadline().equals(""))
			text_title = fav.getHeadline();
		else if (fav.getSubhead() != null && !fav.getSubhead().equals(""))
			text_title = fav.getSubhead();
		if (text_title != null && !text_title.equals("")){
			highlight(tag.text_title, Jsoup.parse(text_title).text());
			tag.text_title.setVisibility(View.VISIBLE);
		}
		else
			tag.text_title.setVisibility(View.GONE);
		if (fav.getPathImage() != null && !fav.getPathImage().equals("")) {
			// The image URL is the deploy URL followed by the newspaper, issue and edition codes
			// and the image path, joined by slashes.
			String image = Params.getDeployUrl() + timone.getNewspaper().getCode() + "/"
					+ timone.getIssue().getCode() + "/"
					+ timone.getEdition().getCode() + "/"
					+ fav.getPathImage();

			// DiskCacheStrategy.NONE keeps Glide from writing these images to its disk cache.
			RequestBuilder<Drawable> builder = Glide.with(viewGroup.getContext()).load(image).diskCacheStrategy(DiskCacheStrategy.NONE);
			builder.into(tag.image);
			tag.image.setVisibility(View.VISIBLE);
		} else
			tag.image.setVisibility(View.GONE);

		return view;
	}

	private void highlight(TextView textView, String text) {
		// confronto senza accenti e senza maiuscole
		String text_no_accent = Normalizer.normalize(text, Normalizer.Form.NFD);
		// NFD splits accented letters into a base letter plus combining marks, which this regex
		// drops, so "Città" becomes "citta" and matches a search for "CITTÀ".
		text_no_accent = text_no_accent.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		text_no_accent = text_no_accent.toLowerCase();
		String search_no_accent = Normalizer.normalize(search, Normalizer.Form.NFD);
		search_no_accent = search_no_accent.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		search_no_accent = search_no_accent.toLowerCase();
		if (text_no_accent.contains(search_no_accent)) {
			Spannable spannable = new SpannableString(text);
			int start = text_no_accent.indexOf(search_no_accent);
			// The start comes from the normalized text and the length from the original search,
			// and the span is applied to the unnormalized text; only the first occurrence is
			// marked.
			int end = start + search.length();
			// giallo
			spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannable);
		} else
			textView.setText(text);
	}

	/**
	 * Holds one row's child views as the view tag between getView calls.
	 */
	private class TagHolder {
		private TextView text_page;
		private TextView text_message;
		private TextView text_title;
		private ImageView image;
		private View container;
	}

}
