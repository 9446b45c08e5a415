/*
 * Plays the platform fade-in animation on a view.
 */
package it.taldalor.utility;

import android.view.View;

/**
 * Small animation helpers (not android.view.animation.AnimationUtils).
 */
public class AnimationUtils {

    public static void fadeIn(View view) {
        // Fully qualified, because this class has the same simple name.
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
    }
}
