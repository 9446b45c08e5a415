package it.taldalor.flipper.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.db.models.Favorite;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.flipper.Flipper;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.Utility;

import java.util.LinkedList;

/**
 * Lets the user search the articles and returns the chosen page and article id to the
 * caller through setResult with RESULT_OK.
 */
public class Search extends AppCompatActivity {
	private static final String TAG = "Search";
	private ImageView btn_close;
	private EditText editText;
	private ListView searchList;
	private ImageView clearSearch;
	private TextView errorText;
	/**
	 * The caller matches this request code and reads the PAGE and ARTICLE_ID extras from the
	 * result.
	 */
	public static final int REQUEST_CODE = 107;
	public static final String PAGE = "PAGE";
	public static final String ARTICLE_ID = "ARTICLE_ID";

	private String pathDB;
	private Timone timone;
	private Intent intentSearch;
	private LinkedList<Favorite> search_result;
	private SearchAdapter searchAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// prendo l'intent che ha aperto la ricerca
		intentSearch = getIntent();

		setContentView(R.layout.activity_search);

		this.btn_close = findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
				chiudiMaschera();
			}
		});
		this.editText = findViewById(R.id.search_edittext);
		this.searchList = findViewById(R.id.search_list);
		this.errorText = findViewById(R.id.tv_error_search);
		this.clearSearch = findViewById(R.id.clear_search);
		clearSearch.setVisibility(View.GONE);
		clearSearch.setOnClickListener(view -> {
			view.setVisibility(View.GONE);
			editText.setText("");
			searchList.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
		});
		this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Utility.hideSoftKeyboard(Search.this);
					String textSearched = "";
					// se non arriva una ricerca precedente, o il testo è cambiato, cerco nel db, altrimenti riuso i risultati salvati
					if(intentSearch.getStringExtra("SEARCHED_STRING") == null || !editText.getText().toString().equals(intentSearch.getStringExtra("SEARCHED_STRING"))) {
						textSearched =editText.getText().toString();
						search_result = SQLiteTimoneHelper.searchArticles(pathDB, textSearched);
					} else {
						textSearched =intentSearch.getStringExtra("SEARCHED_STRING");
						search_result = Flipper.getSearch();
						// Puts the cursor at the end of the restored text. The index equals its
						// length, so it stays within bounds.
						editText.setSelection(textSearched.length());
					}
					// A null result and an empty result both show the error text and hide the
					// list.
					if (search_result != null && search_result.size() > 0) {
						errorText.setVisibility(View.GONE);
						searchList.setVisibility(View.VISIBLE);
						searchAdapter = new SearchAdapter(timone, search_result, textSearched);
					} else {
						errorText.setVisibility(View.VISIBLE);
						searchList.setVisibility(View.GONE);
					}
					searchList.setAdapter(searchAdapter);
					return true;
				}
				return false;
			}
		});
		this.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the field holds text.
				clearSearch.setVisibility(editText.getText().toString().equals("")?View.GONE:View.VISIBLE);
			}
		});

		// The intent must carry a Timone under "timone", or the next line throws
		// NullPointerException. The listeners above read pathDB only when they fire, so assigning
		// it here after registering them is enough.
		this.timone = (Timone) intentSearch.getSerializableExtra("timone");
		this.pathDB = timone.getPathSQLite(this.timone.getPathFolderVersion(getApplicationContext()));

		searchList.setOnItemClickListener(onItemClickListener);
		if(intentSearch.getStringExtra("SEARCHED_STRING") != null) {

			String textSearched =intentSearch.getStringExtra("SEARCHED_STRING");
			// setText must come before setSelection, because the cursor index must fit the new
			// text. It also fires afterTextChanged, which shows the clear button.
			this.editText.setText(textSearched);
			search_result = Flipper.getSearch();
			editText.setSelection(textSearched.length());
			if (search_result != null && search_result.size() > 0) {
				searchAdapter = new SearchAdapter(timone, search_result, textSearched);
			}
			searchList.setAdapter(searchAdapter);
		}
		overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
	}

	/**
	 * Besides returning page and article id, this stores the results and the typed text in
	 * Flipper. A later launch with SEARCHED_STRING restores them from there.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));

			Favorite fav = (Favorite)adapterView.getItemAtPosition(i);

			Intent resultIntent = new Intent();
			resultIntent.putExtra(PAGE, fav.getPage_number());
			resultIntent.putExtra(ARTICLE_ID, fav.getArticle_id());
			resultIntent.putExtra("searchlist", search_result);
			Flipper.setSearch(search_result, editText.getText().toString());
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		chiudiMaschera();
	}

	private void chiudiMaschera() {
		// The exit animation is set right after finish so it applies to this closing.
		finish();
		overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
	}

}
