/*
 * Shows a dialog with a year wheel and a month wheel for choosing an archive period of one
 * edition. The constructor picks the opening year and month, and setParent must supply the
 * ViewArchivioArretrati before the dialog is shown, since the wheels are built only when a parent
 * is set. Changing the year reloads the months from the parent and keeps the chosen month if that
 * year has it. Confirming passes the month name and year to the parent, asks it to load that
 * archive and refresh its grid, then drops the parent and closes.
 */
package it.taldalor.edicola.archivioarretrati;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.valvatec.rest.model.edicola.Edition;
import it.taldalor.edicola.R;

import java.util.ArrayList;
import java.util.Map;

public class ArchivioArretratiPicker extends AppCompatDialogFragment {

    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    /**
     * Year and month the wheels open on; fixed once the constructor returns.
     */
    private String selectedYear = "";
    private String selectedMonth = "";

    /**
     * Current wheel choice, sent to the parent on confirm; months are numeric strings, since
     * getMonthName parses them as integers.
     */
    private String pickedMonth;
    private String pickedYear;

    private ViewArchivioArretrati mParent;

    private Edition mEdition;

    /**
     * Wheel positions are indexes into these lists; months is replaced by the current year's
     * months in init and on every year change.
     */
    private ArrayList<String> years;
    private ArrayList<String> months;
    private Map<String, ArrayList<String>> mMap;

    /**
     * years and months must be non-empty. An initial value not found in its list falls back to the
     * first entry; the month is looked up among the months of the year the wheels open on.
     */
    public ArchivioArretratiPicker(Edition edition, ArrayList<String> years, ArrayList<String> months, Map<String, ArrayList<String>> mMap, String initialMonth, String initialYear) {

        this.years = years;
        this.months = months;
        this.mMap = mMap;
        this.mEdition = edition;

        // E.g. years ["2023","2024"] with initialYear "2025": the year falls back to "2023" and
        // the month is checked against mMap.get("2023").
        ArrayList<String> yearMonths = mMap.get(years.contains(initialYear) ? initialYear : years.get(0));
        if (!yearMonths.contains(initialMonth)) {
            selectedMonth = yearMonths.get(0);
            pickedMonth = yearMonths.get(0);
        } else {
            selectedMonth = initialMonth;
            pickedMonth = initialMonth;
        }

        if (!years.contains(initialYear)) {
            selectedYear = years.get(0);
            pickedYear = years.get(0);
        } else {
            selectedYear = initialYear;
            pickedYear = initialYear;
        }
    }

    /**
     * For the framework, which recreates the dialog (rotation, restored process) without the lists
     * and the parent: it then closes as it is created.
     */
    public ArchivioArretratiPicker() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before setContentView, as the framework requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        if ((getActivity() == null) || (getActivity().getLayoutInflater() == null))
            return dialog;

        // With no parent there is nothing to report a choice to, so the dialog closes at once.
        if (mParent == null) {
            dismiss();
            return dialog;
        }

        View root = getActivity().getLayoutInflater().inflate(R.layout.archivio_arretrati_wheel_picker, null);
        dialog.setContentView(root);

        yearPicker = root.findViewById(R.id.year_picker);
        monthPicker = root.findViewById(R.id.month_picker);

        ImageView btn_close_picker = root.findViewById(R.id.picker_close);
        btn_close_picker.setOnClickListener(v -> dismiss());

        TextView btn_select_date = root.findViewById(R.id.select_date_btn);
        btn_select_date.setOnClickListener(v -> selectAndClose());

        // Needs the wheels found above and mParent set.
        init();

        return dialog;
    }

    public void setParent(ViewArchivioArretrati parent) {
        mParent = parent;
    }


    private void init() {

        yearPicker.setMinValue(0);
        monthPicker.setMinValue(0);

        // The month list comes from the parent for the opening year, so it may differ from the
        // list given to the constructor.
        months = mParent.getMonthsForYear(mMap, selectedYear);

        // Max values are set before the labels, so each label array matches its wheel's range.
        yearPicker.setMaxValue(years.size() - 1);
        monthPicker.setMaxValue(months.size() - 1);

        // Arrays grow one slot per entry; years are shown as given, months by their Italian names.
        String[] mYears = new String[0];
        String[] mMonths = new String[0];

        for (int i = 0; i < years.size(); i++) {
            mYears = increaseArray(mYears, 1);
            mYears[mYears.length - 1] = years.get(i);
        }

        for (int i = 0; i < months.size(); i++) {
            mMonths = increaseArray(mMonths, 1);
            mMonths[mMonths.length - 1] = getMonthName(months.get(i));
        }

        yearPicker.setDisplayedValues(mYears);
        monthPicker.setDisplayedValues(mMonths);

        yearPicker.setValue(years.indexOf(selectedYear));
        monthPicker.setValue(months.indexOf(selectedMonth));


        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // The new wheel value indexes years, giving the year whose months replace the
                // list.
                ArrayList<String> currentMonths = mParent.getMonthsForYear(mMap, years.get(newVal));
                pickedYear = years.get(newVal);
                String[] mMonths = new String[0];

                months = currentMonths;

                for (int i = 0; i < months.size(); i++) {
                    mMonths = increaseArray(mMonths, 1);
                    mMonths[mMonths.length - 1] = getMonthName(months.get(i));
                }

                // Dropping the range to 0 first lets a label array shorter than the old range be
                // accepted, since NumberPicker rejects labels fewer than its range.
                monthPicker.setMaxValue(0);
                monthPicker.setDisplayedValues(mMonths);
                monthPicker.setMaxValue(months.size() - 1);

                // Keeps the chosen month when the new year has it, otherwise takes the first, e.g.
                // "12" with months ["1","2","3"] becomes "1".
                if (!months.contains(pickedMonth))
                    pickedMonth = months.get(0);

                if ((pickedMonth != null) && (months.contains(pickedMonth))) {
                    monthPicker.setValue(months.indexOf(pickedMonth));
                }

            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is the new index into the current months list.
                pickedMonth = months.get(newVal);
            }
        });

    }

    /**
     * Maps "1" to "12" to Italian month names; any other integer yields an empty string, and a
     * non-numeric string makes parseInt throw.
     */
    private String getMonthName(String mese) {
        String description = "";

        switch (Integer.parseInt(mese)) {
            case 1:
                description = "Gennaio";
                break;
            case 2:
                description = "Febbraio";
                break;
            case 3:
                description = "Marzo";
                break;
            case 4:
                description = "Aprile";
                break;
            case 5:
                description = "Maggio";
                break;
            case 6:
                description = "Giugno";
                break;
            case 7:
                description = "Luglio";
                break;
            case 8:
                description = "Agosto";
                break;
            case 9:
                description = "Settembre";
                break;
            case 10:
                description = "Ottobre";
                break;
            case 11:
                description = "Novembre";
                break;
            case 12:
                description = "Dicembre";
                break;
        }

        return description;
    }


    /**
     * Order matters: filter text first, then the archive request, then the grid refresh from
     * position 0; mParent is cleared so a reused dialog needs setParent again.
     */
    private void selectAndClose() {

        if ((pickedYear != null) && (pickedMonth != null)) {
            mParent.setNewFilterText(getMonthName(pickedMonth), pickedYear);
            mParent.callArchive(mEdition, pickedYear, pickedMonth);
            mParent.refreshGrid(0);
        }
        mParent = null;
        dismiss();
    }

    // aumenta la dimensione dell'array di una unita'
    private String[] increaseArray(String[] source, int addToSize) {
        // Returns a copy one slot longer than source with the last slot null; the callers fill
        // that slot right after.
        String[] destination = new String[source.length + 1];
        for (int i = 0; i < source.length; i++) {
            destination[i] = source[i];
        }
        return destination;
    }

}
