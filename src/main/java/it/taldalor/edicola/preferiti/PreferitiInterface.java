/*
 * Callback contract: the implementer receives the tapped star view and that row's position.
 */
package it.taldalor.edicola.preferiti;

import android.view.View;

/**
 * The star of a row in PreferitiAdapter: removes the favourite at that position.
 */
public interface PreferitiInterface {
    void removeFavouriteStar(View v, int position);
}
