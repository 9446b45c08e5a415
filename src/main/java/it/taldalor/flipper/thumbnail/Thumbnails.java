/*
 * Shows a Timone's page thumbnails in a horizontal strip and returns the page the user taps. The
 * Timone, the current page and the bookmark page come from intent extras and feed a
 * ThumbnailAdapter. After 100 ms a posted task rebinds the list, fades it in and scrolls to the
 * current page. A tap returns RESULT_OK with a one-based page number. Tapping the background or
 * pressing back finishes without setting a result.
 */
package it.taldalor.flipper.thumbnail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.valvatec.rest.model.timone.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.AnimationUtils;

public class Thumbnails extends AppCompatActivity {
    public static final String TAG = "Thumbnails";

    public static final String IPAGINE = "pagine";
    public static final String ICURRENT_PAGE = "current_page";
    public static final String IBOOKMARK_PAGE = "bookmark_page";
    public static final String OSELEECTED_PAGE = "selected_page";
    public static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sfogliatore_thumbnails);
        super.onCreate(savedInstanceState);

        findViewById(R.id.container_thumbnail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });

        Timone timone = (Timone) getIntent().getSerializableExtra("timone");
        // Both extras default to -1, which matches no adapter position, so nothing is highlighted
        // or bookmarked when an extra is missing.
        final int converted_page = getIntent().getIntExtra(ICURRENT_PAGE, -1);
        final int bookmarkPage = getIntent().getIntExtra(IBOOKMARK_PAGE, -1);
        final RecyclerView thumbnail_container = findViewById(R.id.thumbnail_container);
        final ThumbnailAdapter adapter = new ThumbnailAdapter(timone);

        thumbnail_container.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter.setSelected_page(converted_page);
        adapter.setBookmark_page(bookmarkPage);
        thumbnail_container.setAdapter(adapter);
        // The delayed task applies the selection again and rebinds so the highlight is drawn. It
        // then makes the strip visible and scrolls the current page into view.
        thumbnail_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setSelected_page(converted_page);
                adapter.notifyDataSetChanged();
                thumbnail_container.postInvalidate();
                AnimationUtils.fadeIn(thumbnail_container);
                thumbnail_container.setVisibility(View.VISIBLE);
                thumbnail_container.scrollToPosition(converted_page);
            }
        }, 100);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The adapter position is zero-based and the result is one-based: tapping the
                // first thumbnail returns 1.
                result.putExtra(OSELEECTED_PAGE, (position+1));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Overridden to finish directly, with no result set, so the caller sees a cancellation.
        finish();
    }
}
