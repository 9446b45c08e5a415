package it.taldalor.flipper.section;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.db.models.Section;
import it.valvatec.rest.model.timone.Page;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.sfogliatore.R;

import java.util.ArrayList;

/**
 * Lists the sections and returns the page the user picks under OSELEECTED_PAGE.
 */
public class Sections extends AppCompatActivity {
	private static final String TAG = "Section";
	private RecyclerView mSectionList;
	private SectionAdapter sectionAdapter;
	private ImageView btn_close;
	private Timone timone;
	public static final int REQUEST_CODE = 108;
	public static final String OSELEECTED_PAGE = "selected_page";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_section);

		mSectionList = findViewById(R.id.section_list);
		this.btn_close = findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
				chiudiMaschera();
			}
		});
		mSectionList.setHasFixedSize(true);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext());
		mSectionList.setLayoutManager(mLayoutManager);

		// The intent must carry a Timone under "timone", or the loop below throws
		// NullPointerException.
		timone = (Timone)getIntent().getSerializableExtra("timone");

		ArrayList<Section> sections = new ArrayList<>();
		for(Page p : timone.getPages()){
			// Pages whose description is exactly one space are skipped. A null description throws
			// here.
			if(!p.getSectionDescription().equals(" ")){
				sections.add(new Section(p.getSectionDescription(), p.getPage().intValue()));
			}
		}

		// Only the first page of each section name is kept, in page order, so a tap jumps to where
		// the section begins.
		ArrayList<Section> uniqueItem = getAllUniqueSections(sections);

		sectionAdapter = new SectionAdapter(uniqueItem,  new SectionAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int pageSelected) {
				Intent resultIntent = new Intent();
				// The returned value is the section's 1-based page, as Flipper.gotoRealPage expects.
				resultIntent.putExtra(OSELEECTED_PAGE, pageSelected);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();

			}
		});
		mSectionList.setAdapter(sectionAdapter);

		overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
	}


	@Override
	public void onBackPressed() {
		chiudiMaschera();
	}

	private void chiudiMaschera() {
		finish();
		// The exit animation is set right after finish so it applies to this closing.
		overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
	}

	// tiene solo la prima sezione per ogni nome
	private ArrayList<Section> getAllUniqueSections(ArrayList<Section> sections){
		// Names are compared with equals, so case and spacing must match exactly. Input order is
		// kept.
		ArrayList<Section> sectionList = new ArrayList<>();
		ArrayList<String> sectionNames = new ArrayList<>();
		for(Section section : sections){
			if(!sectionNames.contains(section.getSectionName())){
				sectionNames.add(section.getSectionName());
				sectionList.add(section);
			}
		}
		return sectionList;
	}

}
