/*
 * Lists the editions saved on the device, loaded from ConfigurationDB into archivedEditions and
 * shown in a SwipeableRecyclerView through EdizioniScaricateAdapter. The edit menu lets the user
 * select rows, select all, cancel, or delete the selection after confirming. Swiping a row left
 * deletes it at once. Each deletion removes the database record first, and only if that succeeds
 * removes the row's files under filesDir/issues/<newspaper>/<issue>/<edition>/. The row then
 * leaves the list and the "empty" label is updated. The list is loaded in onCreateView, but the
 * adapter is only created in onResume. Code that calls edizioniAdapter therefore depends on
 * onResume having run.
 */
package it.taldalor.edicola.edizioniscaricate;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tsuryo.swipeablerv.SwipeLeftRightCallback;
import com.tsuryo.swipeablerv.SwipeableRecyclerView;

import it.db.ConfigurationDB;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.taldalor.edicola.R;
import it.taldalor.edicola.archivioarretrati.ArchivioArretratiAdapter;
import it.taldalor.edicola.archivioarretrati.IssueAdapter;
import it.taldalor.edicola.archivioarretrati.ViewArchivioArretrati;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.FileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EdizioniScaricate extends Fragment {
    private static final String TAG = "Favorites";
    private IssueAdapter.IssueClick onIssueClickListener;
    private ArchivioArretratiAdapter.Type type;
    private int selected_group;
    private int selected_child;
    private TextView mContainerVuoto;
    private Button modificaPreferitiBtn;
    private View editPreferitiMenu;
    private EdizioniScaricateAdapter edizioniAdapter;
    private List<NewsstandItem> archivedEditions;
    private ConfigurationDB configurationDB;
    private SwipeableRecyclerView mRecyclerView;
    /**
     * Keeps the chosen group and child both in fields and in the arguments bundle. This needs the
     * fragment to have been created with arguments, since getArguments() is used without a null
     * check.
     */
    ViewArchivioArretrati.SelectionEditionCallback onSelectedEdition = new ViewArchivioArretrati.SelectionEditionCallback() {
        @Override
        public void onSelectedEdition(int selected_group, int selected_child) {
            EdizioniScaricate.this.selected_group = selected_group;
            EdizioniScaricate.this.selected_child = selected_child;

            getArguments().putInt("selected_group", selected_group);
            getArguments().putInt("selected_child", selected_child);
        }
    };

    /**
     * Toggles the selection of one row. An out-of-range position changes nothing but still
     * refreshes the list. edizioniAdapter is only created in onResume, so this must run after it.
     */
    public void selectEdition(int position){
        if(archivedEditions != null && archivedEditions.size() > position) {
            if(archivedEditions.get(position).isSelected())
                archivedEditions.get(position).setSelected(false);
            else
                archivedEditions.get(position).setSelected(true);
        }

        edizioniAdapter.notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the adapter's reference back to this fragment.
        edizioniAdapter.setParent(null);

        super.finalize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View convertView = inflater.inflate(R.layout.fragment_favourite, null);

        // Every time the view is rebuilt, the selection starts again at the first group and child.
        selected_group = 0;
        selected_child = 0;

        mContainerVuoto = convertView.findViewById(R.id.container_vuoto);
        editPreferitiMenu = convertView.findViewById(R.id.edit_favorite_menu);
        modificaPreferitiBtn = convertView.findViewById(R.id.btn_favorite_modifica);
        Button annullaPreferitiBtn = convertView.findViewById(R.id.btn_favorite_annulla);
        Button selezionaTuttiBtn = convertView.findViewById(R.id.btn_favorite_seleziona_tutti);
        Button elminaBtn = convertView.findViewById(R.id.btn_favorite_elimina);
        // This is the text of the label shown when no downloaded edition remains.
        mContainerVuoto.setText("Nessuna edizione scaricata");

        // Entering edit mode swaps the modify button for the edit menu and switches the adapter
        // into editing. onResume reads the menu's visibility to restore this state.
        modificaPreferitiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPreferitiMenu.setVisibility(View.VISIBLE);
                modificaPreferitiBtn.setVisibility(View.GONE);
                edizioniAdapter.setEditing(true);
            }
        });



        // Cancelling clears every row's selection before leaving edit mode, so the next edit
        // session starts with nothing selected.
        annullaPreferitiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPreferitiMenu.setVisibility(View.GONE);
                modificaPreferitiBtn.setVisibility(View.VISIBLE);

                for(NewsstandItem item : archivedEditions) {
                    item.setSelected(false);
                }
                edizioniAdapter.setEditing(false);

            }
        });

        // Select-all only acts on a non-empty list. It keeps edit mode on, so the user can then
        // delete or cancel.
        selezionaTuttiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (archivedEditions != null && archivedEditions.size() > 0) {
                    for (NewsstandItem item : archivedEditions) {
                        item.setSelected(true);
                    }
                    edizioniAdapter.notifyDataSetChanged();
                }
            }
        });

        elminaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setTitle("Attenzione");
                alertDialog.setMessage("Sei sicuro di voler eliminare le edizioni selezionate?");

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Elimina",
                        (dialog, which) -> {
                            // Selected rows are first copied to a separate list. Removing them
                            // from archivedEditions while looping over archivedEditions would
                            // throw ConcurrentModificationException.
                            List<NewsstandItem> selectedNews = new ArrayList<>();
                            for(NewsstandItem item: archivedEditions) {
                                if(item.isSelected()){
                                    selectedNews.add(item);
                                }
                            }
                            for(NewsstandItem item: selectedNews) {
                                // A row's download is identified by the first issue of its first
                                // edition. The row must have at least one of each.
                                Issue issue = item.getEditions().get(0).getIssues().get(0);
                                // If the database delete fails, the row stays in the list and
                                // stays selected, and only a toast is shown. Its files are also
                                // kept.
                                if(configurationDB.deleteDownloadedIssue(issue)) {
                                    if(getContext() != null) {
                                        // Newspaper "N", issue "I" and edition "E" give
                                        // <filesDir>/issues/N/I/E/. Note that the issue comes
                                        // before the edition in the path. Files are skipped if the
                                        // fragment is no longer attached.
                                        String filesDir = getContext().getFilesDir().toString() + "/issues/" +
                                                issue.getNewspaper() + "/" +
                                                issue.getIssue() + "/" +
                                                issue.getEdition() + "/";

                                        File f = new File(filesDir);
                                        FileUtility.deleteFileOrFolder(f);
                                    }
                                    // This removes the row by object, not by index, because
                                    // indexes shift as earlier rows are removed.
                                    archivedEditions.remove(item);
                                    edizioniAdapter.notifyDataSetChanged();
                                    if(archivedEditions.size() == 0) {
                                        mContainerVuoto.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(getContext(), "Errore durante l'eliminazione dell'edizione", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // A final refresh runs whenever anything was selected, including the
                            // case where every delete failed.
                            if(!selectedNews.isEmpty()) {
                                edizioniAdapter.notifyDataSetChanged();
                            }
                            // The empty label is worked out again from the final list size,
                            // whatever happened to each row.
                            if(archivedEditions.size() > 0) {
                                mContainerVuoto.setVisibility(View.GONE);
                            } else {
                                mContainerVuoto.setVisibility(View.VISIBLE);
                            }
                            // Confirming always ends edit mode, even if some deletions failed.
                            edizioniAdapter.setEditing(false);
                            editPreferitiMenu.setVisibility(View.GONE);
                            modificaPreferitiBtn.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        });


                // Cancelling the dialog keeps both the selection and edit mode as they were.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Annulla",
                        (dialog, which) -> dialog.dismiss());
                alertDialog.show();

            }
        });

        ArchivioArretratiAdapter mAdapter = new ArchivioArretratiAdapter(selected_group,
                selected_child, getContext(), type);
        mAdapter.setOnSelectedEdition(onSelectedEdition);


        mAdapter.setOnIssueClickListener(new IssueAdapter.IssueClick() {
            @Override
            public void apriIssue(Issue issue) {
                EdicolaContainer activity = (EdicolaContainer) convertView.getContext();
                activity.apriIssue(issue.getNewspaper(), issue.getEdition(), issue.getIssue(), issue.getReferenceDttm(), issue.getIssueDescription(), issue.getPosition());
            }

            @Override
            public void delete(Issue issue) {

            }
        });

        ((EdicolaContainer) getActivity()).refreshMenuButtons();

        // The list is read from the database only here. onResume builds a new adapter over this
        // same list object, so changes made by this fragment show after a notify.
        configurationDB = new ConfigurationDB(getActivity());
        archivedEditions = configurationDB.getArchivedIssues();

        mRecyclerView = convertView.findViewById(R.id.recycler_view);
        // The RecyclerView's size does not depend on how many rows the adapter holds.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(layoutManager);
        // The red-side background and trash icon shown during a swipe are set only while the
        // fragment has a context.
        if(getContext() != null) {
            mRecyclerView.setRightBg(R.color.colorTheme);
            mRecyclerView.setRightImage(R.drawable.trash_white);
        }
        mRecyclerView.setListener(new SwipeLeftRightCallback.Listener() {
            @Override
            public void onSwipedLeft(int position) {
                // Swipe-left deletes right away, without a dialog, using the same steps as the
                // dialog's delete. The row is found by its adapter position.
                Issue issue = archivedEditions.get(position).getEditions().get(0).getIssues().get(0);
                if(configurationDB.deleteDownloadedIssue(issue)) {
                    if(getContext() != null) {
                        String filesDir = getContext().getFilesDir().toString() + "/issues/" +
                                issue.getNewspaper() + "/" +
                                issue.getIssue() + "/" +
                                issue.getEdition() + "/";

                        File f = new File(filesDir);
                        FileUtility.deleteFileOrFolder(f);
                    }
                    // This removes by index, because the swiped position is the row's place in
                    // archivedEditions.
                    archivedEditions.remove(position);
                    edizioniAdapter.notifyDataSetChanged();
                    if(archivedEditions.size() == 0) {
                        mContainerVuoto.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The swiped row comes back, since the edition stays.
                    edizioniAdapter.notifyItemChanged(position);
                    Toast.makeText(getContext(), "Errore durante l'eliminazione dell'edizione", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSwipedRight(int position) {

            }
        });


        mRecyclerView.setVisibility(View.VISIBLE);
        // An empty database result shows the "Nessuna edizione scaricata" label instead of an
        // empty list.
        if(archivedEditions.size() > 0) {
            mContainerVuoto.setVisibility(View.GONE);
        } else {
            mContainerVuoto.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Opens the row at position. The guard only checks that the list is not empty, so position
     * must already be a valid index.
     */
    public void openSelected(int position) {
        if(archivedEditions != null && archivedEditions.size() > 0) {
            openArchived(archivedEditions.get(position));

            edizioniAdapter.notifyDataSetChanged();
        }
    }

    private void openArchived(NewsstandItem ni) {
        // The list is hidden while the issue is open, and onResume makes it visible again.
        mRecyclerView.setVisibility(View.GONE);
        Issue issue = ni.getEditions().get(0).getIssues().get(0);
        // If the fragment is detached, getContext() is null and nothing is opened. Otherwise the
        // context must be an EdicolaContainer.
        EdicolaContainer container = (EdicolaContainer) getContext();
        if(container != null) {
            container.apriIssue(
                    issue.getNewspaper(), issue.getEdition(), issue.getIssue(), issue.getReferenceDttm(), issue.getIssueDescription(), issue.getPosition()
            );
        }
    }

    /**
     * Returns false when the list is null or the position is past its end.
     */
    public boolean isSelected(int position){
        if(archivedEditions != null && archivedEditions.size() > position) {
            return archivedEditions.get(position).isSelected();
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecyclerView.setVisibility(View.VISIBLE);

        // Every resume builds a new adapter over the same archivedEditions list, so selections and
        // removals made earlier still show.
        edizioniAdapter = new EdizioniScaricateAdapter(getActivity(), archivedEditions, new EdizioniScaricateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });

        // Gives the adapter a reference back to this fragment. finalize clears this reference.
        edizioniAdapter.setParent(this);
        // The new adapter keeps the edit mode that the edit menu shows.
        edizioniAdapter.setEditing(editPreferitiMenu.getVisibility() == View.VISIBLE);
        mRecyclerView.setAdapter(edizioniAdapter);
        edizioniAdapter.notifyDataSetChanged();
    }

}
