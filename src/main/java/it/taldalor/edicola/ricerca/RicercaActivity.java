/*
 * A search screen where the user enters words, picks a section and a date range, and queries the
 * first edition of the first newsstand item, showing the hits in a paged list. Sections load
 * asynchronously at startup and fill the spinner, with "Tutte" in front. Each date is held twice:
 * as a Date field used for checks and as a yyyy-MM-dd string sent in the request. search()
 * validates the input and resets paging, callSearch() fetches one page and appends it, and a
 * scroll listener asks for the next page. The query and dates are kept on the application
 * singleton, so reopening the screen reruns the last search until back navigation clears them.
 */
package it.taldalor.edicola.ricerca;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.model.edicola.Edition;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.valvatec.rest.model.ricerca.RicercaItem;
import it.valvatec.rest.model.ricerca.RicercaResponse;
import it.valvatec.rest.model.sezioni.SezioniResponse;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's click listener so that tapping a result row ends this activity with
 * that article's identifiers as its result.
 */
public class RicercaActivity extends AppCompatActivity implements RicercaAdapter.ListItemClickListener {

    private static final String TAG = "RICERCA";
    /**
     * Spinner label that stands for no section filter; choosing it sends an empty section string.
     */
    private static final String DEFAULT_SEZIONI = "Tutte";

    /**
     * Sent as the highlight parameter of both search requests.
     */
    public static final String HIGHLIGHT = "mark";

    private EditText mEditText;
    private ImageView mBtnClearEditText, mButton;
    private ImageView mBtnClose;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager layoutManager;
    private RicercaAdapter mAdapter;

    private TextView mTextViewResult;

    /**
     * Every row loaded so far for the current search, across all fetched pages; search() clears it
     * before page zero.
     */
    private ArrayList<RicercaItem> mAllListItem = new ArrayList<>();
    /**
     * Only the rows of the most recent page; it is replaced with a new list on every successful
     * response.
     */
    private ArrayList<RicercaItem> mListItem;

    /**
     * Spinner entries: DEFAULT_SEZIONI at index 0, followed by the section names returned by
     * callSezioni().
     */
    private ArrayList<String> mListItemSection = new ArrayList<>();
    private Spinner mSpinnerSezione;
    /**
     * Section sent with the search; an empty string means no filter.
     */
    private String mSezione;

    private Toast mToast;

    private TextView dp_da;
    private TextView dp_a;

    private DatePickerDialog datePickerDialog;

    /**
     * Offset of the next page to request; it is reset to 0 by search() and raised by 20 on each
     * scroll-triggered load.
     */
    private int start = 0;
    /**
     * Page size sent with each request, so the offset and the page size both equal 20.
     */
    private int row = 20;

    /**
     * True while fewer rows are loaded than the server reports in total; the scroll listener only
     * fetches more when it is set.
     */
    private boolean hasNextPage;
    /**
     * When true, the scroll listener does not call callSearch().
     */
    private boolean isReceiver;

    /**
     * Start and end of the range as Date values, parsed from the dd/MM/yyyy text of the date
     * views; search() and the end-date picker compare them.
     */
    private Date strDate = null;
    private Date endDate = null;

    /**
     * The same range in yyyy-MM-dd form, which is what callSearch() sends and what is stored on
     * the application singleton.
     */
    private String dateFrom;
    private String dateTo;
    /**
     * Newsstand items from the application singleton; only the first edition of the first item is
     * used for both the sections and the search calls.
     */
    private List<NewsstandItem> newspapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ricerca);

        // Read before callSezioni() runs, since that call indexes into this list.
        newspapers = ApplicationDS.getInstance().getEdicolaItems();


        mEditText = findViewById(R.id.et_ricerca_parole);
        mBtnClearEditText = findViewById(R.id.icon_close_text);
        mButton = findViewById(R.id.button_cerca);
        mBtnClose = findViewById(R.id.icon_close);

        mRecyclerView = findViewById(R.id.rv_ricerca);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        mTextViewResult = findViewById(R.id.tv_message_result);

        mSpinnerSezione = findViewById(R.id.tv_ricerca_sezione);

        // Enter on key-down runs the search and consumes the event; every other key and the key-up
        // event fall through to normal handling.
        mEditText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Perform action on key press
                search();
                return true;
            }
            return false;
        });

        Calendar cal = Calendar.getInstance();

        dp_da = findViewById(R.id.datepicker_da);
        dp_a = findViewById(R.id.datepicker_a);
        // The default range runs from one month ago to today: today is formatted first, then the
        // calendar moves back one month for the start. The views show dd/MM/yyyy while the request
        // strings use yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateTo = sdf.format(cal.getTime());
        showDate(dp_a, cal);
        cal.add(Calendar.MONTH, -1);
        dateFrom = sdf.format(cal.getTime());

        showDate(dp_da, cal);


        // No section filter until the user picks one from the spinner.
        mSezione = "";
        callSezioni();

        // Reads the dates back from the view text, so strDate and endDate hold midnight of each
        // shown day, which makes them comparable with picker results.
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        try {
            strDate = sdf2.parse(dp_da.getText().toString());
            endDate = sdf2.parse(dp_a.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        dp_da.setOnClickListener(onDateDaClickListener);
        dp_a.setOnClickListener(onDateAClickListener);
        mButton.setOnClickListener(onCercaClickListener);

        // Infinite scroll: when scrolling stops with the last adapter row fully visible and more
        // rows remain, the next page is requested.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView v, int newState) {
                super.onScrollStateChanged(v, newState);

                if (getHasNextPage() && newState == RecyclerView.SCROLL_STATE_IDLE && (layoutManager
                        .findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1)) {
                    // Moves the offset one page ahead: 0, then 20, then 40 on successive loads.
                    start = start + 20;
                    if (!isReceiver) {
                        callSearch(start, row);
                    }
                }
            }
        });
        mBtnClearEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

        mBtnClose.setOnClickListener(v -> onBackPressed());

        // A stored query means the screen was opened before without pressing back, so the previous
        // words and dates are restored and the search runs again.
        ApplicationDS app = ApplicationDS.getInstance();
        if (app.getSearchQuery() != null) {
            // Binds the spinner now, while the section list may still be empty; the callSezioni()
            // response binds it again with the loaded names.
            handleSpinner();
            mEditText.setText(app.getSearchQuery());

            if (app.getStartSearchDate() != null) {
                dateFrom = app.getStartSearchDate();
                // Stored dates are in yyyy-MM-dd form; each is parsed into the Date field and then
                // shown as dd/MM/yyyy in its view.
                strDate = sdf.parse(dateFrom, new ParsePosition(0));
                cal.setTime(strDate);
                showDate(dp_da, cal);
            }

            if (app.getEndSearchDate() != null) {
                dateTo = app.getEndSearchDate();
                endDate = sdf.parse(dateTo, new ParsePosition(0));
                cal.setTime(endDate);
                showDate(dp_a, cal);
            }
            search();
        }
    }

    /**
     * Turns a date view's dd/MM/yyyy text back into a Calendar, so the picker opens on the date
     * that is currently shown.
     */
    private Calendar setCustomDate(TextView dp) {

        Calendar cal;
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        try {
            date = sdf.parse(dp.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cal = Calendar.getInstance();
        cal.setTime(date);

        return cal;
    }

    /**
     * Writes the calendar's day into the view as dd/MM/yyyy, the format that setCustomDate() and
     * the other parsers expect.
     */
    private void showDate(View v, Calendar cal) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        ((TextView)v).setText(sdf.format(cal.getTime()));
    }

    /**
     * Creates a new adapter over the current section list and selects index 0, so each call resets
     * the choice to the first entry.
     */
    private void handleSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RicercaActivity.this, R.layout.spinner_item_ricerca, mListItemSection);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerSezione.setAdapter(adapter);

        mSpinnerSezione.setSelection(0);
        mSpinnerSezione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the DEFAULT_SEZIONI label to an empty filter; any other label is sent as it
                // is.
                if (mSpinnerSezione.getSelectedItem().toString().equals(DEFAULT_SEZIONI))
                    mSezione = "";
                else mSezione = mSpinnerSezione.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mSezione = "";
            }
        });
    }

    /**
     * Does nothing when there are no newsstand items or the first one has no editions; otherwise
     * it asks for the sections of that first edition.
     */
    private void callSezioni() {
        if (newspapers.size() > 0) {
            if (newspapers.get(0).getEditions().size() > 0) {
                Edition edition = newspapers.get(0).getEditions().get(0);
                Call<SezioniResponse> call = ApiEndPointHandler.getApiService(RicercaActivity.this).getSezioni(edition.getNewspaper(), edition.getEdition(), edition.getEdition(), ApiEndPointHandler.getDefaultParams(RicercaActivity.this));
                Log.v("GC", "SEZIONI URL: " + call.request().toString());
                call.enqueue(new Callback<SezioniResponse>() {
                    @Override
                    public void onResponse(Call<SezioniResponse> call, Response<SezioniResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getResult().getData().getSections() != null) {
                                // DEFAULT_SEZIONI goes in at index 0 ahead of the server names,
                                // which keeps it the entry that handleSpinner() selects.
                                mListItemSection.add(0, DEFAULT_SEZIONI);
                                mListItemSection.addAll(response.body().getResult().getData().getSections());


                            } else {
                                alertErrore("Si è verificato un errore, riprova più tardi!");
                            }

                            // The spinner is rebound after any successful response, including the
                            // case where no sections came back and only the error dialog was
                            // shown.
                            handleSpinner();
                        }
                    }



                    @Override
                    public void onFailure(Call<SezioniResponse> call, Throwable t) {
                        alertErrore("Si è verificato un errore, riprova più tardi!");
                    }
                });
            }
        }
    }

    /**
     * Shows the message in a dialog that can only be closed with its OK button.
     */
    private void alertErrore(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RicercaActivity.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);

        // Not cancelable, so back or an outside tap does not close it.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Start-date picker: it opens on the shown start date and, once a day is set, updates strDate,
     * the view, dateFrom and the stored start date. It does not compare the start with the end
     * date; search() does that later.
     */
    private View.OnClickListener onDateDaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Calendar cal = setCustomDate(dp_da);

            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);


                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());


                    try {
                        // endDate is also re-read from the end view here, keeping both Date fields
                        // in line with what the screen shows.
                        strDate = cal.getTime();
                        endDate = sdf.parse(dp_a.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    showDate(dp_da, cal);

                    // Switches to the request format, so the value sent and stored is yyyy-MM-dd.
                    sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    dateFrom = sdf.format(cal.getTime());
                    ApplicationDS.getInstance().setStartSearchDate(dateFrom);
                }
            };
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(RicercaActivity.this, date, year, month, day);
            datePickerDialog.show();
        }
    };

    /**
     * End-date picker: a new end date is accepted only when it is strictly after the shown start
     * date. Otherwise the previous dates stay in place and an error is shown.
     */
    private View.OnClickListener onDateAClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Calendar cal = setCustomDate(dp_a);

            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // Starts from the current fields, so when parsing fails the comparison below
                    // uses the last accepted values.
                    Date strD = strDate;
                    Date endD = endDate;
                    try {
                        strD = sdf.parse(dp_da.getText().toString());
                        endD = cal.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Equal dates fail this strict check, although search() does accept a range
                    // whose start and end are the same day.
                    if (endD.after(strD)) {
                        strDate = strD;
                        endDate = endD;
                        showDate(dp_a, cal);

                        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        dateTo = sdf.format(cal.getTime());
                        ApplicationDS.getInstance().setEndSearchDate(dateTo);
                    } else {
                        alertErrore("inserire una data successiva a quella di partenza");
                    }
                }
            };
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(RicercaActivity.this, date, year, month, day);
            datePickerDialog.show();
        }
    };

    private View.OnClickListener onCercaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            search();
        }
    };

    private void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    private boolean getHasNextPage() {
        return hasNextPage;
    }

    /**
     * Checks the date order and that the words are not blank, then clears the old rows and loads
     * page zero. Either check failing shows a dialog and sends nothing.
     */
    private void search() {
        if (endDate.after(strDate) || endDate.equals(strDate)) {
            if (!mEditText.getText().toString().trim().equals("")) {

                // With no spinner selection, or with the DEFAULT_SEZIONI entry selected, the
                // section filter becomes empty.
                if(mSpinnerSezione.getSelectedItem() != null){
                    if(mSpinnerSezione.getSelectedItem().toString().equals(DEFAULT_SEZIONI)) mSezione="";
                }
                else mSezione="";

                // Clears the accumulated rows and refreshes the adapter so old results go away
                // before the new first page arrives.
                mAllListItem.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                // A new search always starts from offset 0, whatever page the previous search had
                // reached.
                start = 0;
                ApplicationDS.getInstance().setOpenRicerca(false);
                callSearch(start, row);
                DSAnalyticsFirebase.aperturaRicerca(getApplicationContext(),mEditText.getText().toString());

            } else {
                alertErrore("Devi inserire almeno una parola");
                mEditText.setFocusable(true);
                mEditText.requestFocus();
            }
        }
        else {
            alertErrore("Inserire correttamente le date");
        }
    }

    /**
     * Fetches one page of results and appends it to mAllListItem. The scroll listener calls it
     * with later offsets, and search() calls it after resetting.
     */
    private void callSearch(int start, int row) {

        // The query is stored before the edition checks, so it is saved even when no request is
        // sent.
        ApplicationDS.getInstance().setSearchQuery(mEditText.getText().toString().trim());
        if (newspapers.size() == 0) {
            return;
        }
        if (newspapers.get(0).getEditions() == null) {
            return;
        }
        if (newspapers.get(0).getEditions().size() == 0){
            return;
        }
        // The edition value is passed twice, matching what callSezioni() sends.
        Edition edition = newspapers.get(0).getEditions().get(0);
        Call<RicercaResponse> call = ApiEndPointHandler.getApiService(RicercaActivity.this)
                .getSearch(edition.getNewspaper(), edition.getEdition(), edition.getEdition(), mEditText.getText().toString().trim(), dateFrom, dateTo, "true", mSezione, HIGHLIGHT, start, row, ApiEndPointHandler.getDefaultParams(RicercaActivity.this));
        Log.v("GC", "SEZIONI URL: " + call.request());
        call.enqueue(new Callback<RicercaResponse>() {
            @Override
            public void onResponse(Call<RicercaResponse> call, Response<RicercaResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getStatus().equals("OK")) {
                        // Taken before the page rows are added.
                        int allListItemCount = mAllListItem.size();
                        if (response.body().getResult().getData().getItems() != null && response.body().getResult().getData().getItems().size() > 0) {

                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTextViewResult.setVisibility(View.GONE);

                            mListItem = new ArrayList<>();
                            mListItem.addAll(response.body().getResult().getData().getItems());
                            mAllListItem.addAll(mListItem);

                            // The first page builds the adapter with only that page's list; later
                            // pages hand it the full accumulated list and refresh it.
                            if (mAdapter == null) {
                                mAdapter = new RicercaAdapter(RicercaActivity.this, mListItem, RicercaActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.setNewList(mAllListItem);
                                mAdapter.notifyDataSetChanged();
                            }

                            // Example: with a reported total of 55, after two pages 40 rows are
                            // loaded and more remain; after the third page 55 rows are loaded and
                            // paging stops.
                            if (mAllListItem.size() < response.body().getResult().getData().getTotalArticles()) {
                                setHasNextPage(true);
                            }
                            else setHasNextPage(false);

                        } else if (mAllListItem.size() == 0){
                            // An empty page hides the list only when nothing has been loaded yet;
                            // an empty later page leaves the rows already shown.
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewResult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewResult.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
     * Runs a search from a user's saved list: it sends the user ID from AppSettings and the given
     * list parameter and shows one page in a new adapter, replacing any earlier rows instead of
     * appending to them.
     */
    private void callSearchReceiver(String newspaper, String edition, String listsurl, int start, int row) {

        Call<RicercaResponse> call = ApiEndPointHandler.getApiService(RicercaActivity.this).getSearchReceiver(newspaper, edition, edition, String.valueOf(AppSettings.getUserID(this)), listsurl, "true", HIGHLIGHT, start, row, ApiEndPointHandler.getDefaultParams(RicercaActivity.this));
        Log.v("GC", "RICERCA DA AVVISAMI URL: " + call.request().toString());
        call.enqueue(new Callback<RicercaResponse>() {
            @Override
            public void onResponse(Call<RicercaResponse> call, Response<RicercaResponse> response) {
                if (response.isSuccessful()) {
                    // Unlike callSearch(), the body is not checked for null before reading its
                    // status.
                    if (response.body().getStatus().equals("OK")) {
                        if (response.body().getResult().getData().getItems() != null && response.body().getResult().getData().getItems().size() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTextViewResult.setVisibility(View.GONE);

                            mListItem = new ArrayList<>();
                            mListItem.addAll(response.body().getResult().getData().getItems());

                            mAdapter = new RicercaAdapter(RicercaActivity.this, mListItem, RicercaActivity.this);
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewResult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewResult.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
     * Clears the stored query and dates, so the next opening of the screen starts empty instead of
     * rerunning the last search.
     */
    @Override
    public void onBackPressed() {

        ApplicationDS app = ApplicationDS.getInstance();
        app.setOpenRicerca(false);
        app.setSearchQuery(null);
        app.setEndSearchDate(null);
        app.setStartSearchDate(null);
        super.onBackPressed();
    }

    /**
     * Sends the tapped article's newspaper, edition, issue, date, page and ID back as a RESULT_OK
     * intent and closes the screen. The stored query is left in place, so reopening the screen
     * shows the same search again.
     */
    @Override
    public void onListItemClick(String newspaper, String edition, String issue, String date, int pageNumber, int articleId) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("newspaper", newspaper);
        returnIntent.putExtra("edition", edition);
        returnIntent.putExtra("issue", issue);
        returnIntent.putExtra("date", date);
        returnIntent.putExtra("page", pageNumber);
        returnIntent.putExtra("articleId", articleId);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
