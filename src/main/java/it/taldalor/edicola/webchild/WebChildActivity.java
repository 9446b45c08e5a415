/*
 * Hosts a single WebChildFragment and hands it the launching intent's extras unchanged as its
 * arguments.
 */
package it.taldalor.edicola.webchild;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the "url" extra (or the "action" service, with "hide_button") in a WebChildFragment that
 * fills the screen. Back closes it.
 */
public class WebChildActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding another would stack a second copy.
        if (savedInstanceState == null) {
            WebChildFragment fragment = new WebChildFragment();
            // An empty Bundle when the intent has none, so the fragment always gets non-null
            // arguments.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
