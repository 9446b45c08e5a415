/*
 * Lists section names in a RecyclerView, and a row click reports that section's page number to an
 * OnItemClickListener given by the creator. The listener lives in a static field, so each new
 * adapter replaces the listener used by every instance.
 */
package it.taldalor.flipper.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.db.models.Section;
import it.taldalor.sfogliatore.R;

import java.util.ArrayList;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {

	private ArrayList<Section> section_result;
	private static OnItemClickListener mListener;

	public SectionAdapter(ArrayList<Section> sectionArrayList, OnItemClickListener listener) {
		this.section_result = sectionArrayList;
		mListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_section_item, parent, false);
		return new SectionAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(SectionAdapter.ViewHolder holder, int position) {

		holder.sectionName.setText(section_result.get(position).getSectionName());
		// bind sets a fresh click listener on each bind, so a recycled holder always reports the
		// page of the row it currently shows.
		holder.bind(mListener, section_result.get(position).getSectionPage());
	}

	@Override
	public int getItemCount() {
		return section_result.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView sectionName;

		public ViewHolder(View itemView) {
			super(itemView);
			sectionName = itemView.findViewById(R.id.section_item_name);
		}

		public void bind(final OnItemClickListener listener, final int page) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(page);
				}
			});
		}
	}

	/**
	 * This callback receives the page number stored in the clicked Section.
	 */
	public interface OnItemClickListener {
		void onItemClick(int pageSelected);
	}
}
