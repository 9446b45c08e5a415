/*
 * Shows one saved Favorite in a full-screen web view and closes with a slide-out animation.
 * onCreate reads the favourite from the intent extras, keeps the web view invisible and passes
 * both to Article.loadWebView. The close button and the back key both end in chiudi, so they leave
 * the screen the same way.
 */
package it.taldalor.edicola.edizioniscaricate;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.taldalor.edicola.R;
import it.taldalor.flipper.Article.Article;
import it.taldalor.utility.Utility;

import org.json.JSONException;

public class LoadEdizioniScaricate extends AppCompatActivity {

    private static final String TAG = "Favourite";
    private AdvancedWebView article_webview;
    private Favorite favorite;
    private ConfigurationDB configurationDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only normal-size screens are locked to portrait; larger screens keep rotating.
        if (Utility.isNormalScreen(getApplicationContext()))
            Utility.lockOrientationPortrait(this);


        setContentView(R.layout.activity_load_preferiti);

        configurationDB = new ConfigurationDB(getApplicationContext());

        article_webview = this.findViewById(it.taldalor.sfogliatore.R.id.article_webview);
        // The launching intent must carry a "favourite" extra holding a Favorite, or getExtras or
        // the cast fails here.
        favorite = (Favorite) getIntent().getExtras().get("favourite");
        this.findViewById(it.taldalor.sfogliatore.R.id.btn_chiudi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animationFadeIn = AnimationUtils.loadAnimation(v.getContext(), it.taldalor.sfogliatore.R.anim.abc_fade_in);
                v.startAnimation(animationFadeIn);
                chiudi();
            }
        });
        article_webview.setVisibility(View.INVISIBLE);
        // A JSONException is only printed, and the web view then stays invisible.
        try {
            Article.loadWebView(article_webview, favorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        chiudi();
    }

    private void chiudi(){
        // The transition override follows finish, so both slots use move_out_left instead of the
        // default exit animation.
        finish();
        overridePendingTransition(it.taldalor.sfogliatore.R.anim.move_out_left, it.taldalor.sfogliatore.R.anim.move_out_left);
    }
}
