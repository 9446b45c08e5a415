/*
 * Article search screen, run in one of two modes chosen by the isReceiver argument. In normal mode
 * the user types words, picks a date range (by default the last month up to today) and a section
 * from a spinner that callSezioni fills. The search button then starts a paged callSearch. In
 * receiver mode, callSearchReceiver runs at once for the newspaper, edition and issue given in the
 * arguments. Both requests add each page to mAllListItem, and a scroll listener asks for the next
 * page once the last row is fully visible. The date text views, the Date fields used for checks
 * and the API date strings are updated together, so a change to one must be carried to the others.
 */
package it.taldalor.edicola.ricerca;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.valvatec.rest.model.ricerca.RicercaItem;
import it.valvatec.rest.model.ricerca.RicercaResponse;
import it.valvatec.rest.model.sezioni.SezioniResponse;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Ricerca extends Fragment implements
        RicercaAdapter.ListItemClickListener {

    private static final String TAG = "RICERCA";
    /**
     * Label of the spinner's first entry; choosing it sends an empty section, which the search
     * treats as all sections.
     */
    private static final String DEFAULT_SEZIONI = "Tutte";
    public static final String HIGHLIGHT = "mark";

    /**
     * Every result loaded so far across pages. It is cleared only by a new search from the button,
     * and its size is compared with totalArticles to decide whether more pages exist.
     */
    private ArrayList<RicercaItem> mAllListItem = new ArrayList<>();
    /**
     * Holds only the latest page; the adapter is first created with it, and later pages switch the
     * adapter to mAllListItem.
     */
    private ArrayList<RicercaItem> mListItem;
    /**
     * Spinner entries, filled once the sections response arrives.
     */
    private ArrayList<String> mListItemSection = new ArrayList<>();
    private RicercaAdapter mAdapter;
    private LinearLayoutManager layoutManager;

    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private TextView mTextViewResult, dp_a, dp_da;
    private Toast mToast;
    private ImageView mButton, mBtnClose, mBtnClearEditText;
    private Spinner mSpinnerSezione;

    /**
     * An empty mSezione means no section filter; dateFrom and dateTo are in yyyy-MM-dd form, as
     * the search request expects.
     */
    private String mSezione, dateFrom, dateTo;
    /**
     * start is the offset of the next page and row is the page size; start goes back to 0 for each
     * new search.
     */
    private int start = 0, row = 20;
    /**
     * Start and end of the range as Date objects, parsed from the displayed dd/MM/yyyy text and
     * used only by the search button's order check.
     */
    private Date strDate = null, endDate = null;
    private DatePickerDialog datePickerDialog;
    private List<NewsstandItem> newspapers;
    private boolean isReceiver, hasNextPage;

    /**
     * The host activity must be an EdicolaContainer, since the cast fails otherwise; an empty
     * string and -1 fill two of apriIssue's arguments.
     */
    @Override
    public void onListItemClick(String newspaper, String edition, String issue, String date, int pageNumber, int articleId) {
        ((EdicolaContainer) getActivity()).apriIssue(newspaper, edition, issue, date, "", pageNumber, -1, articleId);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ricerca, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The arguments must carry isReceiver, and in receiver mode also NEWSPAPER, EDITION and
        // ISSUE, which the scroll listener reads again for later pages.
        Bundle b = getArguments();
        isReceiver = b.getBoolean("isReceiver");
        // Both the search and sections requests use the first newspaper and its first edition from
        // this list.
        newspapers = ApplicationDS.getInstance().getEdicolaItems();

        mEditText = v.findViewById(R.id.et_ricerca_parole);
        mBtnClearEditText = v.findViewById(R.id.icon_close_text);
        mButton = v.findViewById(R.id.button_cerca);
        mBtnClose = v.findViewById(R.id.icon_close);
        mRecyclerView = v.findViewById(R.id.rv_ricerca);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // A view rebuilt from the back stack shows the results the fragment kept.
        mRecyclerView.setAdapter(mAdapter);
        mTextViewResult = v.findViewById(R.id.tv_message_result);
        mSpinnerSezione = v.findViewById(R.id.tv_ricerca_sezione);
        Calendar date = Calendar.getInstance(); // Imposto le date iniziali di ricerca (i contenitori e le date effettive)
        dp_da = v.findViewById(R.id.datepicker_da);
        dp_a = v.findViewById(R.id.datepicker_a);
        // The API form uses yyyy-MM-dd, while showDate displays dd/MM/yyyy; both are taken from
        // the same Calendar so they agree.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateTo = simpleDateFormat.format(date.getTime());
        showDate(dp_a,date);
        // Calendar.add moves back one calendar month and clamps the day when needed, so the 31st
        // becomes the last day of a 30-day month.
        date.add(Calendar.MONTH, -1);
        dateFrom = simpleDateFormat.format(date.getTime());
        showDate(dp_da,date);
        mSezione = "";
        // The sections request is asynchronous, so the spinner stays empty until it answers.
        callSezioni(); // Chiamata al servizio Sezioni

        // Parsing back the displayed text, rather than using the Calendar, drops the time of day,
        // so equal days compare as equal in the button check.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            strDate = format.parse(dp_da.getText().toString());
            endDate = format.parse(dp_a.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dp_da.setOnClickListener(onDateDaClickListener);
        dp_a.setOnClickListener(onDateAClickListener);
        mButton.setOnClickListener(onCercaClickListener);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All three must hold: the last response reported more articles than loaded,
                // scrolling has stopped, and the last row is fully visible.
                if (getHasNextPage() && newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    // The step of 20 matches row's value, so each request asks for the page right
                    // after those already loaded.
                    start = start + 20;
                    if (!isReceiver) {
                        callSearch(start, row);
                    } else {
                        callSearchReceiver(b.get("NEWSPAPER").toString(), b.get("EDITION").toString(), b.get("ISSUE").toString(), start, row);
                    }
                }
            }
        });
        // Receiver mode searches at once, unless the view is rebuilt over results already loaded;
        // normal mode waits for the search button.
        if (isReceiver && mAdapter == null) {
            callSearchReceiver(b.get("NEWSPAPER").toString(), b.get("EDITION").toString(), b.get("ISSUE").toString(), start, row);
        }

        mBtnClearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the typed words are cleared; results already shown stay.
                mEditText.setText("");
            }
        });
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen goes through the activity's back handling, as the system back
                // key would.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Definisco una date picker per la data di partenza di DA
     */
    private View.OnClickListener onDateDaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the day currently shown in the From view.
            Calendar cal = setCustomDate(dp_da);
            datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker reports a zero-based month, the same as Calendar.MONTH, so the
                    // values are set without any shift.
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    try {
                        // The To date is parsed again so both Date fields match what is shown. No
                        // order check happens here; an inverted range is refused when the search
                        // button is pressed.
                        strDate = cal.getTime();
                        endDate = sdf.parse(dp_a.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    showDate(dp_da, cal);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Keeps the API start date in step with the new displayed value.
                    dateFrom = simpleDateFormat.format(cal.getTime());
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    };

    /**
     * Definisco una date picker per la data di fine di A
     */
    private View.OnClickListener onDateAClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cal = setCustomDate(dp_a);
            datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // The stored dates are the fallback if parsing the From text fails.
                    Date dataInizio = strDate, dataFine = endDate;
                    try {
                        dataInizio = sdf.parse(dp_da.getText().toString());
                        dataFine = cal.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The comparison is strict, and both dates fall at midnight, so choosing the
                    // same day as From is refused here; the previous To date stays and an error
                    // dialog is shown.
                    if (dataFine.after(dataInizio)) {
                        // Dopo conferma dell'utente il sistema la posizione della data A
                        strDate = dataInizio;
                        endDate = dataFine;
                        showDate(dp_a, cal);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        dateTo = simpleDateFormat.format(cal.getTime());
                    } else {
                        alertErrore("inserire una data successiva a quella di partenza");
                    }
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    };

    /**
     * Listener del Button Cerca
     */
    private View.OnClickListener onCercaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An equal start and end date passes this check, so a one-day range is allowed.
            if (endDate.after(strDate) || endDate.equals(strDate))
                if (!mEditText.getText().toString().trim().equals("")) {
                    // Without sections (their request failed or has not answered yet) nothing is
                    // selected, and the search covers all sections.
                    if (mSpinnerSezione.getSelectedItem() == null || mSpinnerSezione.getSelectedItem().toString().equals(DEFAULT_SEZIONI))
                        mSezione = "";
                    // Old results are dropped and the adapter is told at once, so the list empties
                    // while the first page of the new search loads.
                    mAllListItem.clear();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    start = 0;
                    callSearch(start, row);
                } else {
                    alertErrore("Devi inserire almeno una parola");
                    // The user is returned to the words field after the error dialog.
                    mEditText.setFocusable(true);
                    mEditText.requestFocus();
                }
            else
                alertErrore("Inserire correttamente le date");
        }
    };

    /**
     * Ricavo il Calendar dalla data mostrata nel datepicker
     */
    private Calendar setCustomDate(TextView edText) {
        // The text must be in the dd/MM/yyyy form that showDate writes; the returned Calendar is
        // at midnight of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date dataInizio = null;
        try {
            dataInizio = sdf.parse(edText.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(dataInizio);
        return mCalendar;
    }

    /**
     * Servizio Search con paginazione
     */
    private void callSearch(int start, int row) {
        // The newspaper and edition always come from the first entry of the shared list, whatever
        // is on screen.
        NewsstandItem newspaper = newspapers.get(0);
        Edition edition = newspaper.getEditions().get(0);
        // The request sends the trimmed words, both API dates, the section (empty for all), the
        // highlight marker and the paging values start and row.
        Call<RicercaResponse> call = ApiEndPointHandler.getApiService(getContext()).getSearch(edition.getNewspaper(), edition.getEdition(), edition.getEdition(),
                mEditText.getText().toString().trim(), dateFrom, dateTo, "true",
                mSezione, HIGHLIGHT, start, row,
                ApiEndPointHandler.getDefaultParams(getContext()));
        Log.v("GC", "SEZIONI URL: " + call.request().toString());
        // The answer arrives later on a callback, so a new search or scroll can fire before it
        // returns.
        call.enqueue(new Callback<RicercaResponse>() {
            @Override
            public void onResponse(Call<RicercaResponse> call, Response<RicercaResponse> response) {
                if (response.isSuccessful()) {
                    // Only a body status of "OK" counts as success; any other status hides the
                    // list and shows the message view.
                    if (response.body().getStatus().equals("OK")) {
                        if (mAllListItem.size() >= 0 && response.body().getResult().getData().getItems() != null && response.body().getResult().getData().getItems().size() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTextViewResult.setVisibility(View.GONE);
                            mListItem = new ArrayList<>();
                            mListItem.addAll(response.body().getResult().getData().getItems());
                            mAllListItem.addAll(mListItem);
                            // The first page creates the adapter and attaches it; later pages give
                            // the adapter the full accumulated list and redraw it.
                            if (mAdapter == null) {
                                mAdapter = new RicercaAdapter(getContext(), mListItem, Ricerca.this);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.setNewList(mAllListItem);
                                mAdapter.notifyDataSetChanged();
                            }
                            // The flag stays true while fewer than totalArticles have been
                            // collected. For example, with 40 total, it turns false after the
                            // second page of 20, so no further request goes out.
                            if (mAllListItem.size() < response.body().getResult().getData().getTotalArticles())
                                setHasNextPage(true);
                            else
                                setHasNextPage(false);
                        } else if (mAllListItem.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewResult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewResult.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewResult.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<RicercaResponse> call, Throwable t) {
                // A network failure shows a dialog and leaves the views as they were.
                alertErrore("Si è verificato un errore, riprovare più tardi!");
            }
        });
    }

    /**
     * Chiamata al service di ricerca per richieste da avvisami
     */
    private void callSearchReceiver(String idEdicola, String idEdizione, String idNumero, int start, int row) {
        // Receiver requests use the ids from the arguments and the user id from AppSettings, with
        // no words, dates or section.
        Call<RicercaResponse> call = ApiEndPointHandler.getApiService(getContext()).getSearchReceiver(idEdicola, idEdizione, idEdizione,
                String.valueOf(AppSettings.getUserID(getContext())), idNumero,
                "true", HIGHLIGHT, start, row,
                ApiEndPointHandler.getDefaultParams(getContext()));
        Log.v("GC", "RICERCA DA AVVISAMI URL: " + call.request().toString());
        call.enqueue(new Callback<RicercaResponse>() {
            @Override
            public void onResponse(Call<RicercaResponse> call, Response<RicercaResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("OK")) {
                        if (response.body().getResult().getData().getItems() != null && response.body().getResult().getData().getItems().size() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTextViewResult.setVisibility(View.GONE);
                            mListItem = new ArrayList<>();
                            mListItem.addAll(response.body().getResult().getData().getItems());
                            // Pages are collected and paged as in callSearch.
                            mAllListItem.addAll(mListItem);
                            if (mAdapter == null) {
                                mAdapter = new RicercaAdapter(getContext(), mListItem, Ricerca.this);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.setNewList(mAllListItem);
                                mAdapter.notifyDataSetChanged();
                            }
                            // For example, with 45 total articles, loading 20 then 40 keeps paging
                            // on, and reaching 45 turns it off.
                            setHasNextPage(mAllListItem.size() < response.body().getResult().getData().getTotalArticles());
                        } else {
                            // Here an empty page hides the list even when earlier pages were
                            // loaded, unlike callSearch.
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewResult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewResult.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewResult.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<RicercaResponse> call, Throwable t) {
                alertErrore("Si è verificato un errore, riprovare più tardi!");
            }
        });
    }

    /**
     * Mostro nel datepicker la data indicata
     */
    private void showDate(View v, Calendar c) {
        // This format must match the dd/MM/yyyy patterns that setCustomDate and the date listeners
        // use to read the views back.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        ((TextView) v).setText(sdf.format(c.getTime()));
    }


    /**
     * Gestore della visualizzazione spinner
     */
    private void handleSpinner() {
        // requireContext is used because this runs from the sections callback and needs an
        // attached fragment.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(requireContext(),
                R.layout.spinner_item_ricerca, mListItemSection);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerSezione.setAdapter(dataAdapter);
        // Selecting position 0 starts the spinner on the all-sections entry that callSezioni puts
        // first.
        mSpinnerSezione.setSelection(0);
        mSpinnerSezione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The all-sections label maps to an empty section; any other label is sent as
                // typed in the list.
                if (mSpinnerSezione.getSelectedItem().toString().equals(DEFAULT_SEZIONI))
                    mSezione = "";
                else
                    mSezione = mSpinnerSezione.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mSezione = "";
            }
        });
    }

    /**
     * Servizio sezioni
     */
    private void callSezioni() {
        // With no editions for the first newspaper, no request is made and the spinner stays
        // without entries.
        if (newspapers.get(0).getEditions().size() > 0) {
            Edition ed = newspapers.get(0).getEditions().get(0);
            Call<SezioniResponse> call = ApiEndPointHandler.getApiService(getContext()).getSezioni(ed.getNewspaper(), ed.getEdition(), ed.getEdition(),
                    ApiEndPointHandler.getDefaultParams(getContext()));
            Log.v("GC", "SEZIONI URL: " + call.request().toString());
            call.enqueue(new Callback<SezioniResponse>() {
                @Override
                public void onResponse(Call<SezioniResponse> call, Response<SezioniResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getResult().getData().getSections() != null) {
                            // Aggiungo la voce Tutte come prima, poi aggiungo tutte le altre
                            mListItemSection.add(0, DEFAULT_SEZIONI);
                            mListItemSection.addAll(response.body().getResult().getData().getSections());
                        } else {
                            alertErrore("Si è verificato un errore, riprova più tardi!");
                        }
                        // The spinner is set up after any successful HTTP answer, even when no
                        // sections arrived and the list is empty.
                        handleSpinner();
                    }
                }

                @Override
                public void onFailure(Call<SezioniResponse> call, Throwable t) {
                    // On failure the spinner is never set up, so the search button treats the
                    // missing selection as all sections.
                    alertErrore("Si è verificato un errore, riprova più tardi!");
                }
            });
        }
    }

    /**
     * Dialog con i messaggi d'errori
     */
    private void alertErrore(String message) {
        // Callbacks can arrive after the fragment is detached, when there is no context, and then
        // no dialog is shown.
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.app_name);
            builder.setMessage(message);
            // The dialog cannot be dismissed by tapping outside or pressing back; only the OK
            // button closes it.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Setta il boolean dell'esistenza di una successiva pagina
     */
    private void setHasNextPage(boolean newVal) { hasNextPage = newVal; }

    /**
     * Ottengo il boolean dell'esistenza di una successiva pagina
     */
    private boolean getHasNextPage() { return hasNextPage; }

}
