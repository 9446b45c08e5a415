/*
 * Drives a back-issues screen made of an expandable menu of newspapers and editions, a grid of
 * issues and a period selector, and works in two modes. In archive mode the menu comes from
 * locally saved issues in ConfigurationDB, and the grid offers single and multi deletion, which
 * removes both the DB record and the issue folder under the app files dir. Otherwise the menu
 * holds the newsstand items from ApplicationDS and the grid shows back issues fetched from the
 * server. callIndex loads a year-to-months index on a worker thread, then on the main thread
 * stores it in ApplicationDS, rebuilds anno and mese and runs a follow-up. callArchive fetches the
 * issues of one year and month, and refreshGrid rebuilds the grid adapter from ApplicationDS. anno
 * and mese are only created by initEditionSpinner or handleSpinnerAnno, so the callbacks and
 * labels that read them rely on one of those having run first.
 */
package it.taldalor.edicola.archivioarretrati;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import it.db.ConfigurationDB;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.ApiEndpointInterfaces;
import it.valvatec.rest.Params;
import it.valvatec.rest.model.arretrati.ArchiveItem;
import it.valvatec.rest.model.arretrati.ArretratiResponse;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.Issue;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.Utility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import sh.tyy.wheelpicker.DatePickerView;

/**
 * Not a View itself: it wraps a layout passed to the constructor, finds its widgets by id and
 * drives them. Hosts register callbacks through the setters and must supply a FragmentManager
 * through initEditionSpinner before either picker can open.
 */
public class ViewArchivioArretrati {

    private Context context;
    /**
     * Edition whose archive is requested. It is set on a menu edition change, on the first load
     * outside archive mode and in selectEdizione, and callArchive uses it when it gets a null
     * edition.
     */
    private Edition currentEdition;
    /**
     * Years of the archive index in descending string order and the months of the newest year;
     * both stay null until initEditionSpinner or handleSpinnerAnno builds them.
     */
    private ArrayList<String> anno;
    private ArrayList<String> mese;
    private Button datepickerBtn;
    private ImageView calendarButton;
    private Spinner spinner_mese;
    private Spinner spinner_anno;
    private LinearLayout deleteAllBtn;
    private LinearLayout menu_edizione;
    private LinearLayout selectedPeriod;
    private View mView;
    private TextView text_empty;
    private ApplicationDS applicationDS;
    /**
     * Name of the newspaper whose issues are shown; selectEdizione and handleEdizione compare it
     * with NewsstandItem names ignoring case.
     */
    private String selectedEdizione = "";
    private DatePickerView datePickerView;
    private ArrayList<String> edizione;
    private OnDeleteAll onDeleteAllListener;
    /**
     * True for the locally saved archive, false for server back issues; it picks the menu source,
     * the empty-state texts, the grid content and whether multi-select is wired.
     */
    private boolean archivio = false;
    private ConfigurationDB configurationDB;
    private OnDelete onDeleteListener;
    private MenuAdapter menuAdapter;
    private IssueAdapter.IssueClick onIssueClickListener;
    public GridView gridView;
    private IssueAdapter issueAdapter;
    private ExpandableListView expandableListView;
    /**
     * Issues picked through long click, consumed by the delete-all button.
     */
    ArrayList<Issue> listIssue;
    /**
     * Menu source, reloaded from ConfigurationDB after each deletion in archive mode.
     */
    List<NewsstandItem> newspapers;
    /**
     * Null until initEditionSpinner runs; callIndex re-runs initEditionSpinner only once this and
     * calendarButton are both set.
     */
    private  FragmentManager mFragmentManager;
    private SelectionEditionCallback onSelectedEdition;
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    // year and month of the last archive request
    private ArrayList<String> meseAnno = new ArrayList<>();

    /**
     * Needed for a menu edition change to load a new index: changeEdition skips callIndex entirely
     * while this is null.
     */
    public void setOnSelectedEdition(SelectionEditionCallback onSelectedEdition) {
        this.onSelectedEdition = onSelectedEdition;
    }

    public ViewArchivioArretrati(Context context, View view, boolean archivio, int parent, int child) {
        // Stored before init because handleEdizione, run later from callIndex callbacks, looks up
        // the edition tab views in it.
        mView=view;
        init(context, view, archivio, parent, child);
    }

    /**
     * Order matters here: the menu source and default newspaper name are set before the adapter is
     * built, and listIssue is created before the first refreshGrid call at the end.
     */
    private void init(Context context, View view, boolean archivio, int parent, int child) {
        applicationDS = ApplicationDS.getInstance();
        this.archivio = archivio;
        this.context = context;
        expandableListView = view.findViewById(R.id.listview_archivioarretrati);
        gridView = view.findViewById(R.id.gridview_archivioarretrati);
        text_empty = view.findViewById(R.id.text_empty);
        deleteAllBtn = view.findViewById(R.id.delete_all_btn);
        spinner_anno = view.findViewById(R.id.spinner_anno);
        spinner_mese = view.findViewById(R.id.spinner_mese);
        menu_edizione = view.findViewById(R.id.menu_edizione);
        selectedPeriod = view.findViewById(R.id.selected_period_layout);
        configurationDB = new ConfigurationDB(context);
        // Both spinners stay hidden; the period is chosen through the calendar picker and shown in
        // selectedPeriod, though the spinners still get adapters in handleSpinnerAnno.
        spinner_anno.setVisibility(View.GONE);
        spinner_mese.setVisibility(View.GONE);

        if (archivio) {
            newspapers = configurationDB.getArchivedIssues();
        } else {
            newspapers = ApplicationDS.getInstance().getEdicolaItems();
        }

        // The first newspaper is the default selection, matching the first tab label that
        // handleEdizione sets.
        if (newspapers.size() > 0) {
            selectedEdizione = newspapers.get(0).getName();
        }
        if (newspapers != null && newspapers.size() > 0) {
            menuAdapter = new MenuAdapter(newspapers, child, parent);
        } else {
            menuAdapter = null;
        }

        // A null adapter leaves the menu empty, and refreshGrid then shows the empty-state text
        // instead of the grid.
        expandableListView.setAdapter(menuAdapter);

        if (menuAdapter != null) {
            // On each menu edition change the grid is redrawn from current data, the host is told,
            // and a new index is loaded for that edition, after which the period label and tabs
            // are rebuilt. The host's editionChanged runs at once, before the index arrives.
            menuAdapter.setOnChangeEditionListener(new MenuAdapter.ChangeEdition() {
                @Override
                public void changeEdition(int child,int parent) {
                    refreshGrid(0);
                    if (onSelectedEdition != null) {
                        onSelectedEdition.onSelectedEdition(parent,
                                child);
                        Edition ed = menuAdapter
                                .getChild(parent, child);
                        // Set before callIndex so later period picks and the reset icon request
                        // this edition.
                        currentEdition=ed;
                        if (ed.getNewspaper() != null) {
                            try {
                                // callIndex returns at once; the runnable runs on the main thread
                                // after the new index is stored, so handleSpinnerAnno reads the
                                // map for this edition.
                                callIndex(ed, () -> {
                                    handleSpinnerAnno(ed);
                                    handleEdizione();
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (onDeleteListener != null) {
                        onDeleteListener.editionChanged();
                    }
                }
            });
        }

        // Two columns for a portrait normal-size screen; otherwise four, raised to six when
        // Utility.getScreenWidth exceeds 805, e.g. 900 gives six and 800 keeps four.
        if (view.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                && Utility.isNormalScreen(context)) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(4);
            Log.w("screen", String.valueOf(Utility.getScreenWidth(context)));
            if (Utility.getScreenWidth(context) > 805) {
                gridView.setNumColumns(6);
            }
        }

        listIssue = new ArrayList<>();

        // With back issues already in ApplicationDS, or no newspapers at all, the grid is built at
        // once with updateall 1. Otherwise the first edition's index is loaded and the grid is
        // drawn right away from memory, then redrawn when callArchive delivers.
        if (applicationDS.getArretrati()  != null || newspapers.size() <= 0) {
            refreshGrid(1);
        } else {
            if ( newspapers.size() > 0) {
                if (newspapers.get(0).getEditions() != null) {
                    if (newspapers.get(0).getEditions().size() > 0) {
                        Edition ed=newspapers.get(0).getEditions().get(0);
                        if (ed.getNewspaper() != null) {
                            try {
                                callIndex(ed, () -> {
                                    // In archive mode the index still loads but no period is
                                    // requested, because the grid shows the local issues of the
                                    // menu edition.
                                    if(!archivio) {
                                        currentEdition=ed;
                                        handleSpinnerAnno(ed);
                                        handleEdizione();
                                        // A request is sent only when the index has a year with at
                                        // least one month, so an empty index sends nothing.
                                        if (anno.size()>0 && mese.size()>0)
                                            callArchive(ed, anno.get(0),mese.get(0));
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                refreshGrid(0);
            }

        }



    }
    /**
     * Reapplies the two-or-four column rule from init, without the six-column case for wide
     * screens, then rebuilds the adapter from current data.
     */
    public void refreshGridAfterRotation() {
        if (gridView != null) {
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                    && Utility.isNormalScreen(context)) {
                gridView.setNumColumns(2);
            } else {
                gridView.setNumColumns(4);
            }
            refreshGrid(0);
        }
    }
    /**
     * Can return null when there are no newspapers, or after the last archived issue has been
     * deleted.
     */
    public MenuAdapter getMenuAdapter() {
        return menuAdapter;
    }


    public void setOnDeleteListener(OnDelete onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * With updateall 1 the index is reloaded for the first edition of the first newspaper, and the
     * grid shows the selected menu edition's own issues. With any other value it shows the loaded
     * back issues, or in archive mode the selected menu edition's own issues.
     */
    public void refreshGrid(int updateall) {
        // Group and child are clamped to the adapter's counts so a stale selection still maps to
        // an entry after the menu shrinks, e.g. group 3 with 2 groups becomes group 1.
        if (menuAdapter != null) {
            final int group = Math.min(menuAdapter.getGroup_selected(),
                    menuAdapter.getGroupCount() - 1);
            int selectedChild = menuAdapter.getChild_selected();
            int child = Math.min(selectedChild, menuAdapter
                    .getChildrenCount(group));
            Edition edition = menuAdapter.getChild(group, child);

            // The index reload below is asynchronous, so the adapter is built at once from the
            // selected edition's own issues and is not redrawn by that reload.
            if (updateall == 1) {
            if (newspapers != null && newspapers.size() > 0 && newspapers.get(0).getEditions() != null) {
                if (newspapers.get(0).getEditions().size() > 0) {
                    Edition ed=newspapers.get(0).getEditions().get(0);
                    if (ed.getNewspaper() != null) {
                        try {
                            callIndex(ed, () -> {
                                handleSpinnerAnno(ed);
                                handleEdizione();
                            });
                         } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                }
            }
                issueAdapter = new IssueAdapter(edition.getIssues(), archivio);
            } else {
                // Back issues are used only outside archive mode and only when the list holds at
                // least one archive item; the issues of every edition in that first item are
                // merged into one grid.
                if (applicationDS.getArretrati() != null && applicationDS.getArretrati().size() != 0 && !archivio) {
                    if ( applicationDS.getArretrati().size() > 0) {
                        if ( applicationDS.getArretrati().get(0).getEditions().size() > 0) {
                            List<Issue> issues = new ArrayList<>();

                            for (Edition archiveEdition : applicationDS.getArretrati().get(0)
                                    .getEditions()) {
                                issues.addAll(archiveEdition.getIssues());
                            }

                            issueAdapter = new IssueAdapter(issues, archivio);
                        } else {
                            // An archive item with no editions shows the not-found text and
                            // returns before any listener is set, leaving the previous grid
                            // adapter attached but hidden.
                            gridView.setVisibility(View.GONE);
                            text_empty.setVisibility(View.VISIBLE);
                            if (archivio) {
                                text_empty.setText("Non ci sono numeri salvati in locale.");
                            } else {
                                text_empty.setText("Nessun arretrato trovato.");
                            }
                            return;
                        }
                    }
                } else {
                    // Archive mode shows the selected menu entry's downloaded issues.
                    issueAdapter = new IssueAdapter(archivio ? edition.getIssues() : new ArrayList<Issue>(), archivio);
                }
            }

            // delete comes from one issue's delete action; apriIssue is forwarded to the host
            // listener only when one is set.
            issueAdapter
                    .setOnIssueClickListener(new IssueAdapter.IssueClick() {
                        @Override
                        public void delete(final Issue downloadedIssue) {
                            alert("Confermi la cancellazione di questa edizione?",
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            // The DB record goes first, then the folder
                                            // issues/<newspaper>/<issue>/<edition>/ under the app
                                            // files dir, built from the issue's own fields.
                                            configurationDB
                                                    .deleteDownloadedIssue(downloadedIssue);
                                            String path = gridView.getContext().getFilesDir()
                                                    .toString()
                                                    + "/issues/"
                                                    + downloadedIssue.getNewspaper()
                                                    + "/"
                                                    + downloadedIssue.getIssue()
                                                    + "/" + downloadedIssue.getEdition() + "/";
                                            FileUtility
                                                    .deleteFileOrFolder(new File(
                                                            path));

                                            // The menu is reloaded from the DB; when nothing is
                                            // left the adapter becomes null, so the host receives
                                            // null in delete and the refreshGrid below shows the
                                            // empty text.
                                            newspapers = configurationDB
                                                    .getArchivedIssues();
                                            if (newspapers.size() > 0) {
                                                menuAdapter.setNewspapers(newspapers);
                                                menuAdapter.notifyDataSetChanged();
                                            } else {
                                                menuAdapter = null;
                                                expandableListView
                                                        .setAdapter(menuAdapter);
                                            }
                                            if (onDeleteListener != null) {
                                                onDeleteListener
                                                        .delete(menuAdapter);
                                            }

                                            refreshGrid(0);
                                        }
                                    });
                        }

                        @Override
                        public void apriIssue(Issue issue) {
                            if (onIssueClickListener != null)
                                onIssueClickListener.apriIssue(issue);
                        }
                    });
            // Multi-select exists only in archive mode. A non-empty selection clears listIssue,
            // refills it with the new list and shows the delete-all button; an empty one hides the
            // button.
            if (archivio) {
                issueAdapter
                        .setOnIssueLongClickListener(new IssueAdapter.IssueLongClick() {
                            @Override
                            public void multiDelete(List<Issue> issues) {
                                if (issues.size() > 0) {
                                    deleteAllBtn.setVisibility(View.VISIBLE);
                                    listIssue.clear();
                                } else {
                                    deleteAllBtn.setVisibility(View.GONE);
                                }
                                listIssue.addAll(issues);
                            }
                        });
            }

            // The button is hidden before the dialog opens, so a cancel leaves it hidden while the
            // picked issues stay in listIssue.
            deleteAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAllBtn.setVisibility(View.GONE);
                    alert("Conferma eliminazione",
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Each picked issue goes through the same steps as a single
                                    // delete: DB record, folder, menu reload and host
                                    // notification. The grid is rebuilt once, after the loop.
                                    for (int i = 0; i < listIssue.size(); i++) {
                                        configurationDB
                                                .deleteDownloadedIssue(listIssue.get(i));
                                        String path = gridView.getContext().getFilesDir()
                                                .toString()
                                                + "/issues/"
                                                + listIssue.get(i).getNewspaper()
                                                + "/"
                                                + listIssue.get(i).getIssue()
                                                + "/" + listIssue.get(i).getEdition() + "/";
                                        FileUtility
                                                .deleteFileOrFolder(new File(
                                                        path));

                                        newspapers = configurationDB
                                                .getArchivedIssues();
                                        if (newspapers.size() > 0) {
                                            menuAdapter.setNewspapers(newspapers);
                                            menuAdapter.notifyDataSetChanged();
                                        } else {
                                            menuAdapter = null;
                                            expandableListView
                                                    .setAdapter(menuAdapter);
                                        }
                                        if (onDeleteListener != null) {
                                            onDeleteListener
                                                    .delete(menuAdapter);
                                        }
                                    }
                                    refreshGrid(0);
                                }
                            });
                }
            });
            // Reached with a newly built adapter in every branch that does not return early.
            gridView.setAdapter(issueAdapter);
            gridView.setVisibility(View.VISIBLE);
            text_empty.setVisibility(View.GONE);
        } else {
            // With no menu adapter there is nothing to show; outside archive mode the message
            // reports a loading error.
            gridView.setVisibility(View.GONE);
            text_empty.setVisibility(View.VISIBLE);
            if (archivio) {
                text_empty.setText("Non ci sono numeri salvati in locale.");
            } else {
                text_empty.setText("Errore durante il caricamento degli arretrati");
            }
        }
    }

    public void setOnIssueClickListener(IssueAdapter.IssueClick onIssueClickListener) {
        this.onIssueClickListener = onIssueClickListener;
    }

    /**
     * Not cancelable by back press or outside tap. Only OK runs the action, and the dialog closes
     * after it returns; CANCEL just closes it.
     */
    private void alert(String message, final Runnable runnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnable.run();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    /**
     * Only stores the name; the tabs, grid and index change when selectEdizione runs.
     */
    public void setSelectedEdizione(String selected) {
        this.selectedEdizione = selected;
    }

    /**
     * Needs mFragmentManager from initEditionSpinner; the picker receives every newspaper and this
     * view as its parent.
     */
    private void openInsertiPicker(){
        InsertiPicker insertiPicker= new InsertiPicker(newspapers);
        insertiPicker.setParent(this);
        insertiPicker.show(mFragmentManager,"");
    }
    /**
     * Switches the shown newspaper to selectedEdizione and requires a menu adapter. It first
     * selects the child whose issue edition equals the name, then finds the newspaper by name,
     * makes its first edition current, loads its index and requests the newest period.
     */
    public void selectEdizione() {
        final int group = Math.min(menuAdapter.getGroup_selected(),
                menuAdapter.getGroupCount() - 1);
        int selectedChild = menuAdapter.getChild_selected();
        int child = Math.min(selectedChild, menuAdapter
                .getChildrenCount(group));
        Edition edition = menuAdapter.getChild(group, child);
        // Issue edition values are matched case-sensitively here, while newspaper names below are
        // matched ignoring case.
        for(int i=0;i<edition.getIssues().size();i++){
            if(edition.getIssues().get(i).getEdition().equals(selectedEdizione)){
                // Called on a match without a null check, so a host listener must be registered
                // before this can run.
                onSelectedEdition.onSelectedEdition(group,i);
                if(i!=child){
                    menuAdapter.setChild_selected(i);
                    menuAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        NewsstandItem newsstandItem=null;
        for(NewsstandItem item : newspapers ){
            if(item.getName().equalsIgnoreCase(selectedEdizione)){
                newsstandItem=item;
                break;
            }

        }
        // A newspaper with at least one edition is needed; otherwise the empty text replaces the
        // grid.
        if(newsstandItem!=null && newsstandItem.getEditions().size()>0){
            gridView.setVisibility(View.VISIBLE);
            text_empty.setVisibility(View.GONE);
            currentEdition = newsstandItem.getEditions().get(0);
            try {
                // Once the index is in, the newest year's first month is requested and shown as
                // the period label; the refreshGrid below runs at once with whatever data is
                // already loaded.
                callIndex(currentEdition, () -> {
                    if (anno.size()>0 && mese.size()>0) {
                        callArchive(currentEdition, anno.get(0),mese.get(0));
                        setNewFilterText(getMonthName(mese.get(0)), anno.get(0));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshGrid(0);
        } else {
            gridView.setVisibility(View.GONE);
            text_empty.setVisibility(View.VISIBLE);
            if (archivio) {
                text_empty.setText("Non ci sono numeri salvati in locale.");
            } else {
                text_empty.setText("Nessun arretrato trovato.");
            }
        }
    }
    /**
     * Renders up to two tabs. The first shows the first newspaper's name. The second shows the
     * second newspaper's name when there are exactly two, or Inserti with a picker arrow when
     * there are more. With a single newspaper only the first tab shows, already marked selected.
     * Listeners are attached only when absent, so repeated calls do not stack them, and they read
     * newspapers when clicked.
     */
    public void handleEdizione(){
        if(menu_edizione==null || newspapers==null) return;
        menu_edizione.removeAllViews();
        if(newspapers.size()>0){
            String edizione=newspapers.get(0).getName();
            TextView edizioneText= mView.findViewById(R.id.edizione_text);
            View selectedIndicator= mView.findViewById(R.id.selected_indicator);
            TextView insertiText= mView.findViewById(R.id.inserti_text);
            View insertiSelectedIndicator= mView.findViewById(R.id.inserti_selected);
            ImageView openInserti= mView.findViewById(R.id.open_inserti);
            edizioneText.setText(edizione);
            if(newspapers.size()<2){
                insertiText.setVisibility(View.GONE);
                insertiSelectedIndicator.setVisibility(View.GONE);
                openInserti.setVisibility(View.GONE);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                edizioneText.setClickable(true);
                if (!edizioneText.hasOnClickListeners()) {
                    edizioneText.setOnClickListener(view -> {
                        selectedEdizione = newspapers.get(0).getName();
                        selectEdizione();
                        handleEdizione();
                    });
                }
                if (!insertiText.hasOnClickListeners()) {
                    insertiText.setOnClickListener(view -> {
                        // With exactly two newspapers the second tab selects the other one
                        // directly; with more it opens the picker.
                        if (newspapers.size() == 2) {
                            selectedEdizione = newspapers.get(1).getName();
                            selectEdizione();
                            handleEdizione();
                        } else {
                            openInsertiPicker();
                        }
                    });
                }
                if(newspapers.size() > 2) {
                    if (!openInserti.hasOnClickListeners()) {
                        openInserti.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
                        openInserti.setOnClickListener(view -> openInsertiPicker());
                    }
                }

                // The selected tab gets its indicator. When the first newspaper is selected, the
                // second tab shows its default label; otherwise it shows the chosen name, e.g. the
                // second newspaper's name.
                if(selectedEdizione.equalsIgnoreCase(edizione)){
                    selectedIndicator.setVisibility(View.VISIBLE);
                    insertiSelectedIndicator.setVisibility(View.INVISIBLE);
                    insertiText.setText(newspapers.size() > 2 ? "Inserti" : newspapers.get(1).getName());
                    openInserti.setVisibility(newspapers.size() > 2 ? View.VISIBLE : View.GONE);
                } else{
                    insertiSelectedIndicator.setVisibility(View.VISIBLE);
                    selectedIndicator.setVisibility(View.INVISIBLE);
                    insertiText.setText(selectedEdizione);
                }
            }

        }

    }

    /**
     * Stores the fragment manager and calendar button, rebuilds anno and mese from the index in
     * ApplicationDS, and wires the calendar button. callIndex calls it again after each index load
     * once both arguments are known, so the lists follow the latest index.
     */
    public void initEditionSpinner(FragmentManager mFragmentManager,ImageView calendarButton){
        this.mFragmentManager=mFragmentManager;
        this.calendarButton=calendarButton;
        anno= new ArrayList<>();
        mese= new ArrayList<>();
        Map map= ApplicationDS.getInstance().getArchiveIndex();
        if(map!=null) {
                anno.addAll(map.keySet());
        }
        // Years are sorted as strings in descending order, so index 0 is the newest year.
        Collections.sort(anno, new Comparator<String>() {
            @Override
            public int compare(String number1, String number2) {
                // Inverti l'ordinamento per invertire l'ordine
                return number2.compareTo(number1);
            }
        });
        if(map!=null && anno.size()>0){
            // Months keep the order they had in the index, and mese.get(0) is treated everywhere
            // as the default month.
            ArrayList<String> months=(ArrayList<String>) map.get(anno.get(0));
            if(months!=null){
                for(String month : months){
                    mese.add(month);
                }
            }
        }
        calendarButton.setOnClickListener(view -> {
            // An empty index (its request failed: callIndex stores what it got) leaves no period
            // to pick.
            if (anno.isEmpty() || mese.isEmpty()) {
                Toast.makeText(context, "Errore durante il caricamento degli arretrati", Toast.LENGTH_SHORT).show();
                return;
            }
            // Preselects the last requested period. Before any request it falls back to the newest
            // year and its first month.
            String selectedMonth=meseAnno.size()==2 ? meseAnno.get(1) : mese.get(0);
            String selectedYear=meseAnno.size()==2 ? meseAnno.get(0) : anno.get(0);
            // The picker gets the current edition, both lists, the whole index and the preselected
            // period, with this view as its parent.
            ArchivioArretratiPicker arpicker= new ArchivioArretratiPicker(currentEdition, anno,mese, map, selectedMonth, selectedYear);
            arpicker.setParent(this);
            arpicker.show(mFragmentManager,"");
        });
    }
    /**
     * Shows month and year as the period label, and shows the reset icon only when the period
     * differs from the newest one. For example, with a newest month of 3, passing Marzo and the
     * newest year hides it. mese and anno must both be non-empty.
     */
    @SuppressLint("SetTextI18n")
    public void setNewFilterText(String month, String year) {
        TextView period = selectedPeriod.findViewById(R.id.selected_period_text);
        period.setText(month + " " + year);
        ImageView delete = selectedPeriod.findViewById(R.id.selected_period_del);
        if(month.equals(getMonthName(mese.get(0))) && year.equals(anno.get(0))) {
            delete.setVisibility(View.GONE);
        }  else {
            delete.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Rebuilds anno and mese from the stored index, shows the newest period with the reset icon
     * hidden, and binds the hidden year spinner, whose selection feeds the month spinner.
     */
    private void handleSpinnerAnno(final Edition edition) {
        final Map map= ApplicationDS.getInstance().getArchiveIndex();
        Iterator iterator = map.keySet().iterator();
        anno= new ArrayList<>();
        mese= new ArrayList<>();
        while(iterator.hasNext()){
            String s= (String) iterator.next();
            anno.add(s);
        }
        Collections.sort(anno, new Comparator<String>() {
            @Override
            public int compare(String number1, String number2) {
                // Inverti l'ordinamento per invertire l'ordine
                return number2.compareTo(number1);
            }
        });

      if(anno.size()>0){
            // requireNonNull throws if the newest year maps to no month list, instead of leaving
            // mese empty.
            mese.addAll(Objects.requireNonNull((ArrayList<String>) map.get(anno.get(0))));
            final TextView period = selectedPeriod.findViewById(R.id.selected_period_text);
            ImageView delete = selectedPeriod.findViewById(R.id.selected_period_del);
            delete.setVisibility(View.GONE);
            period.setText(getMonthName(mese.get(0))+ " " + anno.get(0));
            selectedPeriod.setVisibility(View.VISIBLE);
            // Reset icon: returns to the newest year's first month, requests it for
            // currentEdition, hides itself and redraws the grid, which updates again when the
            // response arrives.
            delete.setOnClickListener(v -> {
                period.setText(getMonthName(mese.get(0))+ " " + anno.get(0));
                callArchive(currentEdition, anno.get(0), mese.get(0));
                v.setVisibility(View.GONE);
                refreshGrid(0);
            });
        }

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, anno
        );

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner_anno.setAdapter(dataAdapter);

        spinner_anno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Guards against a position beyond a list that was rebuilt after the adapter was
                // bound.
                if (anno.size() > pos) {
                    handleSpinnerMese(edition,map, anno.get(pos));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }
    /**
     * Returns a new list with the year's months, so callers can change it without touching the
     * index; ArrayList.addAll throws NullPointerException when the year is absent.
     */
    public ArrayList<String> getMonthsForYear(Map<String, ArrayList<String>> indexMap, String year){
        ArrayList<String> monthsIndex=new ArrayList<>();
        monthsIndex.addAll(indexMap.get(year));
        return monthsIndex;
    }

    /**
     * Binds the given year's months to the month spinner. Each selection requests that month for
     * the edition captured when the binding was made, and redraws the grid at once.
     */
    private void handleSpinnerMese(final Edition edition,Map<String, ArrayList<String>> indexMap, final String anno) {

        ArrayList<String> monthsIndex=new ArrayList<>();
        monthsIndex.addAll(indexMap.get(anno));
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, monthsIndex
        );
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner_mese.setAdapter(dataAdapter);
        spinner_mese.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                callArchive(edition, anno, monthsIndex.get(pos));
                refreshGrid(0);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Loads the year -> months archive index on a worker thread; the main thread, which does not
    // wait for it, then stores it and runs andThen
    private void callIndex(Edition ed, final Runnable andThen) throws InterruptedException {
        // Path with the edition's codes substituted, e.g. newspaper N and edition E give
        // newspaper/N/edition/E/archive_index.
        final String final_url = "newspaper/@NEWSPAPER/edition/@EDITION/archive_index"
                .replace("@NEWSPAPER", ed.getNewspaper()).replace("@EDITION", ed.getEdition());
        // Written only by the worker thread. It is stored only once the worker is done, so the map
        // is complete by then.
        final Map index_map= new HashMap();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects result.data.years to be an object that maps each year to an array of
                    // months. Each month is kept in its string form, so numeric and string months
                    // both work.
                    JSONObject json = NetworkUtility.getJSONObject(Params.getEndpoint() + final_url + "?appid=" + context.getPackageName() + "&appversion=" + Utility.getAppVersion(context));
                    JSONObject result =json.getJSONObject("result");
                    JSONObject data=result.getJSONObject("data");
                    JSONObject years= data.getJSONObject("years");
                    Iterator iterator= years.keys();
                    while(iterator.hasNext()){
                        String year=(String) iterator.next();
                        ArrayList<String> months_array= new ArrayList<>();
                        JSONArray months= years.getJSONArray(year);
                        for (int i=0; i<months.length(); i++){
                            months_array.add(months.get(i).toString());
                        }
                        index_map.put(year,months_array);
                    }
                    DSLog.v("INDEX",json.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posting to the main looper keeps the ApplicationDS write and the view updates on
                // the UI thread. initEditionSpinner runs before andThen, so andThen already sees
                // the new anno and mese.
                new Handler(Looper.getMainLooper()).post(() -> {
                    applicationDS.setArchiveIndex(index_map);
                    if(mFragmentManager!=null && calendarButton!=null)
                     initEditionSpinner(mFragmentManager,calendarButton);
                    andThen.run();
                });
            }

        });
        thread.start();
    }


    /**
     * Records the year and month in meseAnno before anything else, so even a call with no edition
     * moves the period the calendar preselects. A null ed falls back to currentEdition, and with
     * neither set the call returns without a request.
     */
    public void callArchive(@Nullable Edition ed,String anno,String mese){

        ApiEndpointInterfaces apiService= ApiEndPointHandler.getApiService(context);
        meseAnno= new ArrayList<>();
        meseAnno.add(anno);
        meseAnno.add(mese);
       if(ed==null){
           ed=currentEdition;
       }
        if (ed == null) return;
        // The call is built on the calling thread and executed synchronously on the worker.
        Call<ArretratiResponse> arretrati = apiService.getArretratiNewspaper(ed.getNewspaper(),
                anno,
                mese,
                ApiEndPointHandler.getDefaultParams(context));

        // requested keeps this call's list, and any later call assigns a new list to meseAnno, so
        // the identity check on the main thread drops stale answers. For example, if month 3 and
        // then month 4 are asked for and 3 answers last, that answer is ignored.
        final ArrayList<String> requested = meseAnno;
        // Runs off the main thread like callIndex; the list is stored and the grid redrawn there.
        Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Response<ArretratiResponse> resultResponse = arretrati.execute();
                ArretratiResponse arretratiResponse = resultResponse.body();
                if (arretratiResponse != null) {
                    // Each issue is stamped with its parent edition's newspaper and edition codes,
                    // so it carries them on its own once the editions are merged in the grid.
                    for (ArchiveItem archive : arretratiResponse.getArchive()) {
                        for (Edition e : archive.getEditions()) {
                            for (Issue i : e.getIssues()) {
                                i.setNewspaper(e.getNewspaper());
                                i.setEdition(e.getEdition());
                            }
                        }
                    }
                    Log.w("GC","RESPONSE: "+arretratiResponse.getArchive().size()+" ARCHIVI");
                    // Replaced only when a body arrives, and only for the latest request. After an
                    // IO error or an empty body the previous list stays.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (requested != meseAnno) return;
                        applicationDS.setArretrati(arretratiResponse.getArchive());
                        refreshGrid(0);
                    });
                }
            } catch (IOException e) {
                // An IO failure is only printed; nothing is posted and the grid keeps its current
                // data.
                e.printStackTrace();
            }
        }
    });
        thread.start();
    }

    /**
     * Orders newspapers by each name's position in the newsstand list, in reverse: a list A, B, C
     * sorts to C, B, A. Names not found get index -1 and end up last.
     */
    private void sortingList() {
        final List<String> namedList = new ArrayList<>();
        for (int i = 0; i < applicationDS.getEdicolaItems().size(); i++) {
            namedList.add(applicationDS.getEdicolaItems().get(i).getName());
        }
        Collections.sort(newspapers, new Comparator<NewsstandItem>() {
            @Override
            public int compare(NewsstandItem first, NewsstandItem second) {
                return namedList.indexOf(second.getName()) - namedList.indexOf(first.getName());
            }
        });
    }

    // Sorts list following the order of the elements in order; unknown elements go first
    public static void sortList(List<?> list, List<?> order) {
        // Maps each element of order to its position, e.g. order [x, y] gives x 0 and y 1, so
        // comparing y with x returns 1 and x ends up before y.
        final Map<Object, Integer> indexMap = new HashMap<>();
        int index = 0;
        for (Object element : order) {
            indexMap.put(element, index);
            index++;
        }
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object first, Object second) {
                Integer firstIndex = indexMap.get(first);
                Integer secondIndex = indexMap.get(second);
                if (firstIndex == null) {
                    return -1;
                }
                if (secondIndex == null) {
                    return 1;
                }
                return Integer.compare(firstIndex, secondIndex);
            }
        });
    }

    /**
     * Turns a month number string into its Italian name for the period label, e.g. 03 parses to 3
     * and gives Marzo. Values outside 1 to 12 give an empty string, and a non-numeric string
     * throws NumberFormatException.
     */
    private String getMonthName(String num) {
        String numMonth = "";
        switch (Integer.parseInt(num)) {
            case 1:
                numMonth = "Gennaio";
                break;
            case 2:
                numMonth = "Febbraio";
                break;
            case 3:
                numMonth = "Marzo";
                break;
            case 4:
                numMonth = "Aprile";
                break;
            case 5:
                numMonth = "Maggio";
                break;
            case 6:
                numMonth = "Giugno";
                break;
            case 7:
                numMonth = "Luglio";
                break;
            case 8:
                numMonth = "Agosto";
                break;
            case 9:
                numMonth = "Settembre";
                break;
            case 10:
                numMonth = "Ottobre";
                break;
            case 11:
                numMonth = "Novembre";
                break;
            case 12:
                numMonth = "Dicembre";
                break;
        }
        return numMonth;
    }

    private void getIndex() {
    }



    /**
     * Host callbacks: delete receives the menu adapter after each removal, or null once the
     * archive is empty; editionChanged fires on each menu edition change.
     */
    public interface OnDelete {
        void delete(MenuAdapter menuAdapter);
        void editionChanged();
    }

    public interface OnDeleteAll {
        void deleteAll(ArrayList<Issue> issues);
    }

    /**
     * Receives the group and child index of the chosen menu entry; selectEdizione passes the
     * matching issue's position as the child.
     */
    public interface SelectionEditionCallback {
        void onSelectedEdition(int parent,int child);
    }



}
