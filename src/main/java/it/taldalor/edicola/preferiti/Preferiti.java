/*
 * Lists the favourites saved in ConfigurationDB in a swipeable RecyclerView and lets the user
 * open, select and delete them. onCreateView loads the list once and wires the edit menu: enter,
 * cancel, select all and a confirmed delete, plus delete by swiping left. onResume builds a fresh
 * PreferitiAdapter on the same LinkedList and registers this fragment as its parent, so the
 * adapter calls back into selectFavorite, isSelected and openSelected. Each delete removes the
 * entry from the database and from that shared list, then refreshes the adapter. Opening an item
 * starts LoadPreferiti and hides the list until the next onResume.
 */
package it.taldalor.edicola.preferiti;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tsuryo.swipeablerv.SwipeLeftRightCallback;
import com.tsuryo.swipeablerv.SwipeableRecyclerView;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.taldalor.edicola.R;

import java.util.LinkedList;

public class Preferiti extends Fragment {

    private static final String TAG = "Favorites";

    private ConfigurationDB configurationDB;

    /**
     * Filled in onCreateView and passed by reference to each adapter, so changes here are what the
     * rows show after a refresh.
     */
    private LinkedList<Favorite> favorites;
    /**
     * Shown in place of the list when there are no favourites.
     */
    private View mContainerVuoto;
    private SwipeableRecyclerView mRecyclerView;
    /**
     * Null until the first onResume, which runs after onCreateView; the button handlers rely on
     * that order.
     */
    private PreferitiAdapter preferitiAdapter;
    private WebView mWebview;
    private View editPreferitiMenu;
    private Button modificaPreferitiBtn;
    private Button annullaPreferitiBtn;
    private Button selezionaTuttiPreferitiBtn;
    private Button eliminaPreferitiBtn;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Flips the selected flag of the entry at position and skips positions past the end. It then
     * redraws every row so the radio buttons show the new state.
     */
    public void selectFavorite(int position)
    {
        if(favorites != null && favorites.size() > position) {
            if(favorites.get(position).selected)
            {
                favorites.get(position).setSelected(false);
            }else{
                favorites.get(position).setSelected(true);
            }
        }
        preferitiAdapter.notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the adapter's back reference to this fragment.
        preferitiAdapter.setParent(null);
        super.finalize();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_favourite, null);

        mContainerVuoto = view.findViewById(R.id.container_vuoto);
        editPreferitiMenu = view.findViewById(R.id.edit_favorite_menu);
        modificaPreferitiBtn = view.findViewById(R.id.btn_favorite_modifica);
        annullaPreferitiBtn = view.findViewById(R.id.btn_favorite_annulla);
        selezionaTuttiPreferitiBtn = view.findViewById(R.id.btn_favorite_seleziona_tutti);
        eliminaPreferitiBtn = view.findViewById(R.id.btn_favorite_elimina);

        modificaPreferitiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPreferitiMenu.setVisibility(View.VISIBLE);
                modificaPreferitiBtn.setVisibility(View.GONE);
                // Edit mode shows a selection radio on each row, and the edit menu takes the place
                // of the modifica button.
                preferitiAdapter.setEditing(true);
            }
        });

        annullaPreferitiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPreferitiMenu.setVisibility(View.GONE);
                modificaPreferitiBtn.setVisibility(View.VISIBLE);
                // Cancelling clears every selection so a later edit session starts with nothing
                // selected.
                for( Favorite f : favorites)
                {
                    f.setSelected(false);
                }
                preferitiAdapter.setEditing(false);
            }
        });
        selezionaTuttiPreferitiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on an empty or unloaded list.
                if(favorites != null && favorites.size() > 0)
                {
                        for( Favorite f : favorites)
                        {
                            f.setSelected(true);
                        }
                    preferitiAdapter.notifyDataSetChanged();
                }
            }
        });
        eliminaPreferitiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alert = new AlertDialog.Builder(Preferiti.this.getContext()).create();
                alert.setTitle("Attenzione");
                alert.setMessage("Sei sicuro di voler eliminare gli articoli selezionati?");
                alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Elimina", (dialog, which) -> {
                    // Selected items are collected first and removed in a second loop, because
                    // removing from the LinkedList inside its for-each would throw
                    // ConcurrentModificationException. Example: with A, B and C and only B
                    // selected, B is deleted from the database and removed from the list by
                    // equals, leaving A and C.
                    LinkedList<Favorite> todelete = new LinkedList<Favorite>();
                    for(Favorite f : favorites)
                    {
                        if(f.isSelected()) todelete.add(f);
                    }
                    for(Favorite f : todelete)
                    {
                        configurationDB.deleteFavorite(f);
                        favorites.remove(f);
                    }
                    if(!todelete.isEmpty()) preferitiAdapter.notifyDataSetChanged();
                    if(favorites.size() > 0)
                    {
                        mContainerVuoto.setVisibility(View.GONE);
                    } else {
                        mContainerVuoto.setVisibility(View.VISIBLE);
                    }
                    // After confirming, the screen leaves edit mode whether or not anything was
                    // selected.
                    preferitiAdapter.setEditing(false);
                    editPreferitiMenu.setVisibility(View.GONE);
                    modificaPreferitiBtn.setVisibility(View.VISIBLE);
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Annulla", (dialog, which) -> {
                    dialog.dismiss();
                });
                alert.show();
            }
        });

        // load favourites from database
        this.configurationDB = new ConfigurationDB(getActivity());
        // Loaded once per view creation; coming back from LoadPreferiti only rebuilds the adapter,
        // not the list.
        this.favorites = configurationDB.loadFavorites();

        // load preferiti list
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The swipe visuals are set only while the fragment has a context.
        if (getContext() != null) {
            mRecyclerView.setRightBg(R.color.colorTheme);
            mRecyclerView.setRightImage(R.drawable.trash_white);
        } // end if

        mRecyclerView.setListener(new SwipeLeftRightCallback.Listener() {
            @Override
            public void onSwipedLeft(int position) {

                // A left swipe deletes that favourite at once, with no confirmation, from both the
                // database and the list.
                Favorite deleted = favorites.get(position);
                configurationDB.deleteFavorite(deleted);
                favorites.remove(deleted);
                preferitiAdapter.notifyDataSetChanged();
                if (favorites.size() == 0) {
                    mContainerVuoto.setVisibility(View.VISIBLE);
                } // end if

            }
            @Override
            public void onSwipedRight(int position) {

            }
        });
        mRecyclerView.setVisibility(View.VISIBLE);

        if (favorites.size() > 0) {
            mContainerVuoto.setVisibility(View.GONE);
        } else {
            mContainerVuoto.setVisibility(View.VISIBLE);
        } // end

        return view;
    } // end onCreateView

    public void openSelected(int position)
    {
        if(favorites != null && favorites.size() > 0) {
            openFavorite(favorites.get(position));
            preferitiAdapter.notifyDataSetChanged();
        }
    }

    private void openFavorite(Favorite favourite) {
        // The list stays hidden while the article activity is open; onResume shows it again.
        mRecyclerView.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), LoadPreferiti.class);
        // LoadPreferiti reads the favourite back under the same "favourite" key.
        intent.putExtra("favourite", favourite);

        startActivity(intent);
    } // end open Favourite

    /**
     * Gives the selected flag to the adapter's radio buttons; positions past the end count as not
     * selected.
     */
    public boolean isSelected(int position)
    {
        if(favorites != null && favorites.size() > position)
        {
            return favorites.get(position).isSelected();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        mRecyclerView.setVisibility(View.VISIBLE);

            // The item click listener does nothing; rows open through the title, text and image
            // taps handled in the adapter.
            preferitiAdapter = new PreferitiAdapter(getActivity(), favorites, new PreferitiAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                }
            }, new PreferitiInterface()
            {
                @Override
                public void removeFavouriteStar(View v, int position)
                {

                    // This path removes by index, while the swipe and menu deletes remove by
                    // object.
                    Favorite deleted = favorites.get(position);
                    configurationDB.deleteFavorite(deleted);
                    favorites.remove(position);
                    preferitiAdapter.notifyDataSetChanged();
                }
            });
        // Must be set before the adapter binds rows, since every bind calls back into this
        // fragment.
        preferitiAdapter.setParent(this);
        // The new adapter keeps the edit mode that the edit menu shows.
        preferitiAdapter.setEditing(editPreferitiMenu.getVisibility() == View.VISIBLE);
        mRecyclerView.setAdapter(preferitiAdapter);
        preferitiAdapter.notifyDataSetChanged();
    } // end on resume
} // end class
