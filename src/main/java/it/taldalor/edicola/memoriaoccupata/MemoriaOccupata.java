/*
 * Shows how much storage the app's files take compared with the device's external storage.
 * onCreateView inflates the layout, sets the shared static prefs and wires a button that clears
 * the back stack and opens the downloaded editions in EdicolaContainer, then calls setInfoBox.
 * setInfoBox first runs checkMemoria, which sums the app folder recursively with dirSize and saves
 * the byte count as "spazio_occupato". It then reads that value back to fill the percentage, the
 * text labels and the progress bar. prefs must be set by onCreateView before checkMemoria runs.
 */
package it.taldalor.edicola.memoriaoccupata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.FileUtility;

import java.io.File;

public class MemoriaOccupata extends Fragment {
    private static final String TAG = "MEMORIA";

    /**
     * Static and assigned in onCreateView; checkMemoria relies on it having been assigned, so a
     * view must have been created first.
     */
    private static SharedPreferences prefs;

    private LinearLayout mLinearLayout_spazio;

    public static String getTAG() {
        return TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_memoriaoccupata, container, false);

        //Nome fisso se non esiste genera l'impostazione di default
        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        mLinearLayout_spazio = v.findViewById(R.id.lay_info_box);

        Button mBtn_preferiti = v.findViewById(R.id.btn_preferiti);

        mBtn_preferiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EdicolaContainer edicolaContainer = ((EdicolaContainer) getActivity());
                if (edicolaContainer != null) {
                    edicolaContainer.removeAllFromBackStack();

                    // Change the title
                    edicolaContainer.setTitle("Edizioni scaricate");

                    // Move to this state.
                    edicolaContainer.apriEdizioniScaricate();
                    // -1 matches no list position, so no menu entry stays highlighted.
                    edicolaContainer.setItemActive(-1);
                }
            }
        });

        setInfoBox(this.getContext(), v);

        return v;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private static void setInfoBox(Context context, View v)
    {
        checkMemoria(context);

        StatFs stat = new StatFs(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
        // The volume's total size (block size × block count). It is the divisor for the percentage
        // and the "disponibili" text.
        long bytesTotal = (long)stat.getBlockSize() * stat.getBlockCount();

        long availableBlocks = stat.getAvailableBlocks();
        long freeBlocks = stat.getFreeBlocks();

        //--SPAZIO TOTALE DEL DEVICE
        TextView spazio_totale_device_value = v.findViewById(R.id.txt_spazio_totale_device);

        long sizeInMb = bytesTotal / (1024 * 1024);

        int gb_totali = 0;
        // Rounds the raw size up to a marketed capacity: 60,000 MB is above 32,768 and at most
        // 65,536, so 64 is shown; above 256 GB no branch matches and 0 stays.
        if(sizeInMb <= 16 * 1024)
            gb_totali = 16;
        else if(sizeInMb > 16 * 1024 && sizeInMb <= 32 * 1024)
            gb_totali = 32;
        else if(sizeInMb > 32 * 1024 && sizeInMb <= 64 * 1024)
            gb_totali = 64;
        else if(sizeInMb > 64 * 1024 && sizeInMb <= 128 * 1024)
            gb_totali = 128;
        else if(sizeInMb > 128 * 1024 && sizeInMb <= 256 * 1024)
            gb_totali = 256;

        spazio_totale_device_value.setText(gb_totali + "");

        //--SPAZIO OCCUPATO
        long memoriaOccupata = prefs.getLong("spazio_occupato", 0);
        TextView memoria_percentuale = v.findViewById(R.id.txt_percentuale_memoria_occupata);

        // The multiplication happens in long and the division in double; 1.5 GB used of 64 GB
        // gives 2.34, and the cast below truncates it to 2 for both the text and the bar.
        double percOc = ((memoriaOccupata * 100) / (double) bytesTotal);

        int progr = (int) percOc;

        memoria_percentuale.setText(String.valueOf(progr) + "%");

        //--SPAZIO OCCUPATO
        TextView memoria_occupata = v.findViewById(R.id.txt_descrizione_spazio_occupato);

        // Integer division truncates: 900 MB shows "900 Mb", while 1,536 MB gives 1 GB and shows
        // "1 Gb".
        long sizeInMb_occupati = memoriaOccupata / (1024 * 1024);
        long sizeInGb_occupati = sizeInMb_occupati / 1024;
        if(sizeInGb_occupati == 0)
            memoria_occupata.setText("occupati: " + String.valueOf(sizeInMb_occupati) + " Mb");
        else
            memoria_occupata.setText("occupati: " + String.valueOf(sizeInGb_occupati) + " Gb");


        //--SPAZIO TOTALE
        TextView memoria_totale = v.findViewById(R.id.txt_descrizione_spazio_totale);

        // Same truncation as above, applied to the volume size, so this figure can differ from the
        // rounded capacity shown at the top.
        long sizeInMb_totali = bytesTotal / (1024 * 1024);
        long sizeInGb_totali = sizeInMb_totali / 1024;
        if(sizeInGb_totali == 0)
            memoria_totale.setText(String.valueOf(sizeInMb_totali) + " Mb disponibili");
        else
            memoria_totale.setText(String.valueOf(sizeInGb_totali) + " Gb disponibili");


        ProgressBar mProgress = v.findViewById(R.id.progress_memoria_utilizzata);

        // With a maximum of 100, the bar position equals the percentage shown in the text.
        mProgress.setMax(100);
        mProgress.setProgress(progr);
    }

    public static void checkMemoria(Context context)
    {
        // Only files under the app folder are counted, not the whole device.
        File directory = new File(FileUtility.getApplicationFolder(context));
        long spazioOccupato = dirSize(directory);

        //Salvo il valore
        prefs.edit().putLong("spazio_occupato", spazioOccupato).commit();
    }

    /**
     * Walks the tree depth first, adding file lengths and recursing into subfolders; a path that
     * does not exist counts as 0 bytes.
     */
    private static long dirSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for(int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if(fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }
}
