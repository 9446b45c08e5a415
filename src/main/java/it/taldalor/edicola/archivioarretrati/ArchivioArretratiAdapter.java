/*
 * Supplies a ViewPager with one or two archive pages chosen by Type. With BOTH, position 0 is the
 * online page and position 1 the offline page; otherwise the single page is position 0. Each page
 * inflates the same layout and wraps it in a ViewArchivioArretrati opened on the stored group and
 * child. The page gets the issue click listener, an OnInstantiateItem listener may set it up, and
 * its selections then go through internalSelectedEdition, which keeps them for pages built later.
 * The static storage helpers share prefs, which is assigned only in instantiateItem, so a page
 * must have been instantiated before they run.
 */
package it.taldalor.edicola.archivioarretrati;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import it.taldalor.edicola.R;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.Utility;

import java.io.File;
import java.io.Serializable;

public class ArchivioArretratiAdapter extends PagerAdapter {

    /**
     * Picks which pages exist: ARCHIVE_ONLINE only the page built with false, ARCHIVE_OFFLINE only
     * the page built with true, BOTH the two of them.
     */
    public enum Type implements Serializable {
        ARCHIVE_ONLINE, ARCHIVE_OFFLINE, BOTH
    }

    private Type type;
    private OnInstantiateItem onInstantiateItemListener;
    private Context context;

    public void setOnSelectedEdition(ViewArchivioArretrati.SelectionEditionCallback OnSelectedEdition) {
        this.OnSelectedEdition = OnSelectedEdition;
    }

    /**
     * External listener that internalSelectedEdition forwards to; while it is null, a selection is
     * still stored but neither forwarded nor followed by notifyDataSetChanged.
     */
    private ViewArchivioArretrati.SelectionEditionCallback OnSelectedEdition;

    /**
     * Group and child handed to every ViewArchivioArretrati this adapter creates; set by the
     * constructor and then by internalSelectedEdition.
     */
    private int selected_group;
    private int selected_child;

    /**
     * Last view created for position 0 (or the only page when online); it is replaced each time
     * that page is instantiated and is not cleared by destroyItem.
     */
    private ViewArchivioArretrati arretrati;

    private ViewArchivioArretrati archivio;

    // SHARED PREFERENCES
    private static SharedPreferences prefs;

    private LinearLayout mLinearLayout_ricerca;

    private LinearLayout mLinearLayout_spazio;

    /**
     * Called once per page creation with the new view and its menu adapter, before the internal
     * selection callback is attached to that view.
     */
    public interface OnInstantiateItem {
        public void initArretrati(ViewArchivioArretrati arretrati_, MenuAdapter adapter_);

        public void initArchivio(ViewArchivioArretrati archivio_, MenuAdapter adapter_);
    }

    public ArchivioArretratiAdapter(int selected_group, int selected_child, Context context, Type type) {
        this.selected_group = selected_group;
        this.selected_child = selected_child;
        this.context = context;
        this.type = type;
    }

    // SERVE PER IL RIPOSIZIONAMENTO GRAFICO DELLA GRIGLIA IN CASO DI
    // ROTAZIONE
    public void refreshGridOnRotate() {
        // Only one view is refreshed: the online one when it has a menu adapter, otherwise the
        // offline one.
        if (arretrati != null && arretrati.getMenuAdapter() != null) {
            arretrati.refreshGridAfterRotation();
        } else if (archivio != null && archivio.getMenuAdapter() != null) {
            archivio.refreshGridAfterRotation();
        }
    }

    /**
     * Views already created keep the listener they were given; only pages instantiated after this
     * call get the new one.
     */
    public void setOnIssueClickListener(IssueAdapter.IssueClick l) {
        onIssueClickListener = l;

    }

    /**
     * Records the selection first, so pages created later open on it, then forwards it;
     * getItemPosition is not overridden, so notifyDataSetChanged leaves existing pages in place.
     */
    ViewArchivioArretrati.SelectionEditionCallback internalSelectedEdition = new ViewArchivioArretrati.SelectionEditionCallback() {
        @Override
        public void onSelectedEdition(int groupPosition, int childPosition) {
            selected_group = groupPosition;
            selected_child = childPosition;
            if (OnSelectedEdition != null) {
                OnSelectedEdition.onSelectedEdition(groupPosition, childPosition);
                notifyDataSetChanged();
            }
        }
    };

    private IssueAdapter.IssueClick onIssueClickListener;

    public void setOnInstantiateItemListener(OnInstantiateItem l) {
        onInstantiateItemListener = l;
    }

    @Override
    public int getCount() {
        // BOTH gives 2 pages; either single type gives 1.
        return (type == Type.BOTH) ? 2 : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the root view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Assigns the static prefs that checkMemoria and setInfoBox read.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        View mainView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.fragment_archivioarretrati_pager_item, null);
        // For a single type, position is always 0 and the condition rests on type alone.
        if (type == Type.ARCHIVE_ONLINE || (type == Type.BOTH && position == 0)) {

            Utility.isNormalScreen(context);

            arretrati = new ViewArchivioArretrati(container.getContext(), mainView, false, this.selected_group,
                    this.selected_child);
            arretrati.setOnIssueClickListener(onIssueClickListener);
            // The internal selection callback is attached only after this call returns.
            if (onInstantiateItemListener != null) {
                onInstantiateItemListener.initArretrati(arretrati, arretrati.getMenuAdapter());
            }

            arretrati.setOnSelectedEdition(internalSelectedEdition);
        }

        if (type == Type.ARCHIVE_OFFLINE || (type == Type.BOTH && position == 1)) {

            Utility.isNormalScreen(context);

            archivio = new ViewArchivioArretrati(container.getContext(), mainView, true, this.selected_group,
                    this.selected_child);
            archivio.setOnIssueClickListener(onIssueClickListener);
            if (onInstantiateItemListener != null) {
                onInstantiateItemListener.initArchivio(archivio, archivio.getMenuAdapter());
            }
            archivio.setOnSelectedEdition(internalSelectedEdition);

        }

        // The same view is added and returned, so isViewFromObject matches it and destroyItem can
        // remove it.
        container.addView(mainView);
        return mainView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private static void setInfoBox(Context context, View mLinearLayout_spazio) {

        checkMemoria(context);

        // Total bytes of external storage are block size times block count.
        StatFs stat_dati = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long blockSize_esterna = stat_dati.getBlockSize();
        long totalBlocks_esterna = stat_dati.getBlockCount();
        stat_dati.getAvailableBlocks();
        stat_dati.getFreeBlocks();

        long spazio_totale_esterna = totalBlocks_esterna * blockSize_esterna;

        TextView txt_spazio_totale_device = mLinearLayout_spazio
                .findViewById(R.id.txt_spazio_totale_device);
        long spazio_device_in_mb = spazio_totale_esterna / (1024 * 1024);

        int spazio = 0;

        // Rounds the size up to a capacity label in GB, e.g. 20000 MB falls in the 16385–32768
        // range and shows 32; above 262144 MB no branch matches and 0 is shown.
        if (spazio_device_in_mb <= 16384) {
            spazio = 16;
        } else if (spazio_device_in_mb > 16384 && spazio_device_in_mb <= 32768) {
            spazio = 32;
        } else if (spazio_device_in_mb > 32768 && spazio_device_in_mb <= 65536) {
            spazio = 64;
        } else if (spazio_device_in_mb > 65536 && spazio_device_in_mb <= 131072) {
            spazio = 128;
        } else if (spazio_device_in_mb > 131072 && spazio_device_in_mb <= 262144) {
            spazio = 256;
        }

        txt_spazio_totale_device.setText(spazio + "");

        // Reads the byte count that checkMemoria has just saved.
        long memoria_occupata = prefs.getLong("spazio_occupato", 0);
        TextView percentuale_carta = mLinearLayout_spazio
                .findViewById(R.id.txt_percentuale_memoria_occupata);

        // OCCUPATO
        // percentuale di spazio occupato
        int percentuale_occupata = (int) ((double) (memoria_occupata * 100) / spazio_totale_esterna);
        // The percentage above truncates, e.g. 2 GiB used of 32 GiB total gives 200/32 = 6.25,
        // shown as 6%.
        percentuale_carta.setText(percentuale_occupata + "%");

        TextView txt_descrizione_spazio_occupato = mLinearLayout_spazio
                .findViewById(R.id.txt_descrizione_spazio_occupato);

        // Integer division: under 1 GiB the text is whole MB, otherwise whole GB truncated, so 1.5
        // GiB shows 1 Gb.
        if (memoria_occupata / (1024 * 1024 * 1024) == 0) {
            txt_descrizione_spazio_occupato.setText("occupati: " + memoria_occupata / (1024 * 1024) + " Mb");
        } else {
            txt_descrizione_spazio_occupato.setText("occupati: " + memoria_occupata / (1024 * 1024 * 1024) + " Gb");
        }

        ProgressBar progressBar_memoria_occupata = mLinearLayout_spazio
                .findViewById(R.id.progress_memoria_utilizzata);
        // With max 100 the progress value is the percentage itself.
        progressBar_memoria_occupata.setMax(100);

        progressBar_memoria_occupata.setProgress(percentuale_occupata);

    }

    /**
     * Salva nelle preferenze lo spazio occupato dalla cartella dell'applicazione
     */
    public static void checkMemoria(Context context) {

        // Sums the application folder recursively in bytes and saves the total under
        // "spazio_occupato" with a synchronous commit.
        long thisValue = dirSize(new File(FileUtility.getApplicationFolder(context)));

        prefs.edit().putLong("spazio_occupato", thisValue).commit();
    }

    //return size of a directory
    private static long dirSize(File dir) {

        long result = 0;

        // A folder that does not exist counts as 0 bytes.
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    // Subfolders are summed recursively; files add their length in bytes.
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
        }
        return result; // return the file size
    }

}
