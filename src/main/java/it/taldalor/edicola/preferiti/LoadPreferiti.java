/*
 * Shows one saved favourite article in a web view and adds a bottom menu for text size, reading
 * aloud, sharing and closing. The article comes in as the "favourite" extra from the Preferiti
 * list. onCreate wires every listener and starts the speech engine, which becomes ready later in
 * its own callback. The audio state lives in isPlayingAudio: tryToReadTextAudio sets it, a stop
 * tap or the end of speech clears it, and checkAudioBtn shows it in the icon. Closing by button or
 * back press goes through chiudi, and onDestroy releases the engine.
 */
package it.taldalor.edicola.preferiti;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import im.delight.android.webview.AdvancedWebView;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.taldalor.edicola.R;
import it.taldalor.flipper.Article.Article;
import it.taldalor.utility.Utility;

import java.util.Locale;

import org.json.JSONException;

public class LoadPreferiti extends AppCompatActivity {

  private static final String TAG = "Favourite";

  private ConfigurationDB configurationDB;
  private AdvancedWebView article_webview;
  private Favorite favorite;
  private LinearLayout audioBtn;
  private ImageView audioIcon;
  private RelativeLayout sliderLayout;

  /**
   * Null until onCreate; speech can only be used after the init callback reports a status other
   * than ERROR.
   */
  private TextToSpeech mTextToSpeech;
  /**
   * True from the start of a reading until a stop tap or the end of speech; it decides whether the
   * audio button stops or starts.
   */
  private boolean isPlayingAudio = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Portrait is locked only when the screen counts as normal size; other screens keep free
    // rotation.
    if (Utility.isNormalScreen(getApplicationContext())) {
      Utility.lockOrientationPortrait(this);
    } // end if
    setContentView(R.layout.activity_load_preferiti);
    configurationDB = new ConfigurationDB(getApplicationContext());
    article_webview = findViewById(it.taldalor.sfogliatore.R.id.article_webview);
    Bundle b = getIntent().getExtras();
    // The key must match the one Preferiti.openFavorite uses; the cast holds because that extra is
    // always a Favorite there.
    favorite = (Favorite) b.get("favourite");
    audioBtn = findViewById(it.taldalor.sfogliatore.R.id.bottom_menu_audio);
    audioIcon = findViewById(it.taldalor.sfogliatore.R.id.audio_icon);
    sliderLayout = findViewById(it.taldalor.sfogliatore.R.id.slider_layout);
    sliderLayout.setVisibility(View.GONE);
    LinearLayout textBtn = findViewById(it.taldalor.sfogliatore.R.id.bottom_menu_text);

    textBtn.setOnClickListener(v -> sliderLayout.setVisibility(sliderLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

    this.mTextToSpeech = new TextToSpeech(this.getApplicationContext(), status -> {
      if(status != TextToSpeech.ERROR)
        {
          mTextToSpeech.setLanguage(Locale.ITALIAN);
          // When speech finishes, the flag and icon go back to idle, so the next tap starts
          // reading again. The listener runs on a background thread, so the change goes to the UI
          // thread.
          mTextToSpeech.setOnUtteranceCompletedListener(utteranceId -> runOnUiThread(() -> {
            isPlayingAudio = false;
            checkAudioBtn();
          }));
        }else{
          // Without a working engine the audio button is removed, so tryToReadTextAudio can't be
          // reached from it.
          audioBtn.setVisibility(View.GONE);
        }
    });

    audioBtn.setOnClickListener(view -> {
      if (isPlayingAudio) {
        isPlayingAudio = false;
        mTextToSpeech.stop();
        checkAudioBtn();
      } else tryToReadTextAudio();
    });

    LinearLayout shareBtn = findViewById(it.taldalor.sfogliatore.R.id.bottom_menu_share);
    shareBtn.setOnClickListener(view -> {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, Article.getShareUrl(favorite));
      startActivity(Intent.createChooser(shareIntent, "Condividi l'articolo"));
    });

    SeekBar textSizeSlider = findViewById(it.taldalor.sfogliatore.R.id.textsize_slider);
      textSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar s, int value, boolean fromUser) {
              // Integer arithmetic maps the slider value to a size step: 50 gives 300 / 100 = 3,
              // and any value below 17 gives 0.
              Article.changeArticleTextSize(article_webview, value * 6 / 100);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {

          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {

          }
      });

    View btnClose = findViewById(it.taldalor.sfogliatore.R.id.btn_chiudi);
    btnClose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), it.taldalor.sfogliatore.R.anim.abc_fade_in));
        chiudi();
      }
    });

    // The web view is hidden before the load; if the favourite's data throws a JSONException, the
    // error is only printed.
    article_webview.setVisibility(View.INVISIBLE);
    try {
      Article.loadWebView(article_webview, favorite);
    } catch (JSONException e) {
      e.printStackTrace();
    } // end try catch

  } // end my on create

    /**
     * Picks the active or idle listen icon from isPlayingAudio; it is called after every change to
     * that flag.
     */
    private void checkAudioBtn() {
        if (isPlayingAudio) {
            audioIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), it.taldalor.sfogliatore.R.drawable.icone_sfoglio_ascolta_active, null));
            return;
        }
        audioIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), it.taldalor.sfogliatore.R.drawable.icone_sfoglio_ascolta, null));
    }

  /**
   * Reads headline, subheading and body joined with no separator, each stripped of HTML and
   * replaced by an empty string when null. QUEUE_FLUSH drops anything still queued, so a new
   * reading starts from the headline. With no engine the method returns before the flag changes,
   * so the button stays idle.
   */
  private void tryToReadTextAudio() {
    String text = "";
    String headline = (favorite.getHeadline() != null) ? Article.removeHtmlTags(favorite.getHeadline()) : "";
    String subtitle = (favorite.getSubheading() != null) ? Article.removeHtmlTags(favorite.getSubheading()) : "";
    String contenuto = (favorite.getText() != null) ? Article.removeHtmlTags(favorite.getText()) : "";
    text += headline;
    text += subtitle;
    text += contenuto;
    if(mTextToSpeech==null) return;
    mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), "");
    isPlayingAudio = true;
    checkAudioBtn();
  }

  @Override
  public void onBackPressed() {
    // Speech is stopped before leaving so it doesn't keep talking while the activity finishes.
    if (mTextToSpeech != null) mTextToSpeech.stop();
    chiudi();
  } // end onBackPressed

  @Override
  protected void onDestroy() {
    // Releases the speech engine, which also stops any speech still going.
    if (mTextToSpeech != null) mTextToSpeech.shutdown();
    super.onDestroy();
  }

  /**
   * The transition override must follow finish so the exit uses the move_out_left animation.
   */
  private void chiudi() {
    finish();
    overridePendingTransition(it.taldalor.sfogliatore.R.anim.move_out_left, it.taldalor.sfogliatore.R.anim.move_out_left);
  } // end chiudi
}
