/*
 * Shows a table of contents for one edition and returns the page the reader taps to the activity
 * that started it. onCreate reads the edition and the current page from the launching intent and
 * shows the edition date. It then calls getIndex, which fetches the edition's articles
 * asynchronously. The callback keeps entries of type "2" that have content, sets an IndexAdapter
 * over them and scrolls to the current page. A tap returns that page with RESULT_OK; closing or
 * pressing back finishes without setting a result.
 */
package it.taldalor.flipper.index;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.db.models.Section;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.model.articles.ArticleData;
import it.valvatec.rest.model.articles.ArticlesResponse;
import it.valvatec.rest.model.timone.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Index extends AppCompatActivity {

    private static final String TAG = "Section";

    /**
     * Key of the result extra that carries the tapped entry's page string back to the caller.
     */
    public static final String OSELEECTED_PAGE = "selected_page";
    public static final int REQUEST_CODE = 109;

    private ImageView btn_close;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private IndexAdapter indexAdapter;

    /**
     * Page number passed in by the caller, 0 if absent; it picks the initial scroll position once
     * the list arrives.
     */
    private int current_position;
    private List<ArticleData> indexDataList;
    private Timone timone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        mRecyclerView = findViewById(R.id.index_list);

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation startAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
                v.startAnimation(startAnimation);

                chiudiMaschera();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getBaseContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        timone = (Timone) getIntent().getSerializableExtra("timone");
        current_position = getIntent().getIntExtra("current_position", 0);
        TextView dateTextView = findViewById(R.id.date_text);
        // The first eight characters of the version string are formatted as the date, so the
        // version must be at least eight characters long or substring throws.
        dateTextView.setText(Utility.convertDateFormat(timone.getVersion().substring(0, 8)));

        getIndex();
    }

    public void getIndex() {
        Call<ArticlesResponse> articolResponse = ApiEndPointHandler.getApiService(this).getArticles(timone.getEdition().getId().toString(), ApiEndPointHandler.getParamsAuth(this));
        Log.v("GC", "INDEX URL: " + articolResponse.request());

        articolResponse.enqueue(new Callback<ArticlesResponse>() {
            @Override
            public void onResponse(Call<ArticlesResponse> call, Response<ArticlesResponse> response) {
                // A non-success answer has no body, and the list stays empty.
                if (response.body() == null) return;
                indexDataList = response.body().getArticles();

                ArrayList<ArticleData> indexItems = new ArrayList<>();
                for (ArticleData indexpage : indexDataList) {
                    // Only type "2" entries with non-null content are kept, since the adapter
                    // reads getContent for every row; typeId must be non-null for equals to be
                    // called.
                    if (indexpage.getTypeId().equals("2") && indexpage.getContent() != null) {
                        indexItems.add(indexpage);
                    }
                }

                // set index entries into the recycler view
                indexAdapter = new IndexAdapter(indexItems, new IndexAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String page) {
                        Intent intent = new Intent();
                        intent.putExtra(Index.OSELEECTED_PAGE, page);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                mRecyclerView.setAdapter(indexAdapter);

                // scroll to the first entry of the current page
                int index = indexAdapter.getFirstIndex(current_position);
                // If no entry matches the current page, getFirstIndex yields 0 and the list stays
                // at the top.
                mRecyclerView.scrollToPosition(index);

            }

            @Override
            public void onFailure(Call<ArticlesResponse> call, Throwable t) {
                // A network or parsing failure is only logged; no adapter is set, so the list
                // stays empty.
                Log.v("GC", "FAILURE INDEX URL: " + t.getLocalizedMessage());
            }
        });

        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
    }

    @Override
    public void onBackPressed() {
        chiudiMaschera();
    }

    private void chiudiMaschera() {
        // No result is set here, so the caller gets the default cancelled result and no page.
        finish();

        overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
    }

    /**
     * Keeps the first section seen for each section name, in input order, and drops later ones
     * with the same name; for names A, B, A the result holds the first A and B.
     */
    private ArrayList<Section> getAllUniqueSections(ArrayList<Section> sections) {
        ArrayList<Section> uniqueSections = new ArrayList<>();
        ArrayList<String> sectionNames = new ArrayList<>();
        for (Section section : sections) {
            if (!sectionNames.contains(section.getSectionName())) {
                sectionNames.add(section.getSectionName());
                uniqueSections.add(section);
            }
        }
        return uniqueSections;
    }
}
