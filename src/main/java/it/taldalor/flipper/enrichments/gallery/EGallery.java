/*
 * Builds a vertically scrolling list in code, one ImageView per image URL of the enrichment passed
 * in the intent, each loaded by Glide.
 */
package it.taldalor.flipper.enrichments.gallery;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import it.valvatec.rest.model.arricchimenti.Enrichment;

/**
 * Gallery enrichment of a page (extra "enrichment"): its images one under the other.
 */
public class EGallery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Enrichment enrichment = (Enrichment) getIntent().getSerializableExtra("enrichment");

        // The LinearLayout is the ScrollView's single child, so the list can grow past the screen
        // height.
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);

        // No enrichment or no images: an empty scrolling screen.
        if (enrichment != null && enrichment.getImages() != null) {
            for (String image : enrichment.getImages()) {
                ImageView imageView = new ImageView(this);
                // With MATCH_PARENT width and WRAP_CONTENT height, each image fills the width with
                // a height that follows its own aspect ratio.
                imageView.setAdjustViewBounds(true);
                list.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Glide loads each image asynchronously, tied to this activity's lifecycle.
                Glide.with(this).load(image).into(imageView);
            }
        }
    }
}
