/*
 * Makes a WebView the activity's whole content and loads the enrichment's address in it.
 */
package it.taldalor.flipper.enrichments;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import it.valvatec.rest.model.arricchimenti.Enrichment;

/**
 * Link enrichment of a page (extra "enrichment"): shows its url.
 */
public class ELink extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Enrichment enrichment = (Enrichment) getIntent().getSerializableExtra("enrichment");

        WebView webView = new WebView(this);
        // With a WebViewClient set, links followed from the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // With no enrichment or no URL, the screen stays blank.
        if (enrichment != null && enrichment.getUrl() != null)
            webView.loadUrl(enrichment.getUrl());
    }
}
