/*
 * Base activity for pop-ups that slide a container in from the bottom over a tappable background,
 * then slide it out before finishing. A subclass calls init with the background and container view
 * ids after its layout is set, then startAnimation. Tapping the background, or the view passed to
 * setBtnClose, runs chiudiMaschera. That hides the background, starts the slide-out 50 ms later
 * and finishes the activity when the slide-out ends.
 */
package it.taldalor.utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AnimatedPopUp extends AppCompatActivity {

    private View mBackgroundView, mContainerView;
    private View btn_close;

    /**
     * Makes the background visible only once the slide-in actually starts drawing.
     */
    private Animation.AnimationListener mAnimationOpenListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            mBackgroundView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    private Animation.AnimationListener mAnimationCloseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Finishing here keeps the activity alive until the slide-out has played.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before startAnimation, chiudiMaschera or a close-button tap, all of which use both
     * views.
     */
    public void init(int backgroundId, int containerId) {
        mBackgroundView = findViewById(backgroundId);
        mContainerView = findViewById(containerId);
        mBackgroundView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chiudiMaschera();

            }
        });
    }

    public void setBtnClose(int id) {
        btn_close = findViewById(id);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                // Plays a fade-in on the tapped button itself, and the close sequence starts in
                // the same tap.
                Animation scale = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
                v.startAnimation(scale);
                chiudiMaschera();
            }
        });
    }

    public void startAnimation() {
        animationStarter();
    }

    public void chiudiMaschera() {
        mBackgroundView.setVisibility(View.INVISIBLE);
        mBackgroundView.postDelayed(new Runnable() {

            @Override
            public void run() {

                Animation anim = AnimationUtils.loadAnimation(AnimatedPopUp.this, R.anim.move_out_bottom);
                anim.setAnimationListener(mAnimationCloseListener);
                mContainerView.startAnimation(anim);
                // Hiding right after starting still lets the view animation play, and leaves the
                // container hidden once it ends.
                mContainerView.setVisibility(View.INVISIBLE);
            }
        }, 50);
    }

    private void animationStarter() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.move_in_bottom);
        anim.setAnimationListener(mAnimationOpenListener);
        mContainerView.startAnimation(anim);
        // The open listener's onAnimationStart runs later, when the animation first draws, so this
        // hides the background only until then.
        mBackgroundView.setVisibility(View.INVISIBLE);
    }

}
