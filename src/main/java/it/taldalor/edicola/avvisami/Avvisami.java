/*
 * Lets a logged-in user keep a list of keywords, drawn as removable chips in a wrapping row
 * layout. onViewCreated binds the views, then loads the server keywords into mListItem with
 * getKeywords. Words typed and confirmed with the plus icon or Enter are checked and appended to
 * mListItem. Every change to mListItem is followed by positioning, which rebuilds all the chips
 * from it using the x and y fields as a cursor. The save button stores the list locally and then
 * either sends it with saveKeywords or clears it on the server with deleteKeywords. A user who is
 * not logged in sees only a button that opens the login screen of the EdicolaContainer host.
 */
package it.taldalor.edicola.avvisami;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.model.avvisami.AvvisamiKeywordGet;
import it.valvatec.rest.model.avvisami.AvvisamiResponseGet;
import it.valvatec.rest.model.avvisami.AvvisamiResponsePost;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.DSLog;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Avvisami extends Fragment {

    private final static String TAG = "AVVISAMI";

    private EditText mEditText;
    private ImageView mImageViewAdd;
    private Button mSalva;
    private TextView mText_avvisami;
    private ViewGroup mContainer;
    /**
     * Keywords shown as chips and sent on save. The chips hold no state of their own and are
     * rebuilt from this list.
     */
    private ArrayList<String> mListItem;
    /* Activity */
    private Activity activity;
    /**
     * Left margin for the next chip during positioning. Paired with y, it is reset at the start of
     * each pass.
     */
    private int x;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avvisami, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        mListItem = new ArrayList<String>();
        mText_avvisami = view.findViewById(R.id.text_avvisami);
        mEditText = view.findViewById(R.id.editText_add_word);
        mImageViewAdd = view.findViewById(R.id.add_item_avvisami);
        mSalva = view.findViewById(R.id.btn_salva_avvisami);
        mContainer = view.findViewById(R.id.wordContainer);
        // Asks the keyboard to capitalize words and sentences.
        mEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // The login state is read once, when the view is created, and decides which controls are
        // shown.
        if (AppSettings.isLogged(getContext())) {
            view.findViewById(R.id.text_parolachiave).setVisibility(View.VISIBLE);
            mText_avvisami.setText(Html.fromHtml(getString(R.string.text_desc_avvisami)).toString());

            getKeywords();

            mImageViewAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Text made only of spaces counts as empty once trimmed.
                    if (mEditText.getText().toString().trim().equals("")) {
                        alertErrore("Attenzione: \u00e8 necessario inserire almeno una parola!");
                    } else {
                        // Accepts 3 to 30 trimmed characters inclusive. "abc" passes, while "ab"
                        // and a 31-character word fail.
                        if (!(mEditText.getText().toString().trim().length() < 3 || mEditText.getText().toString().trim().length() > 30)) {
                            DSLog.d(TAG, "Plus image pressed");
                            String item = mEditText.getText().toString().trim();
                            mListItem.add(item);
                            positioning();
                            // The keyboard is hidden and the field cleared only when the field has
                            // focus. Otherwise the added text stays in the field.
                            if (mEditText.hasFocus()) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                mEditText.setText("");
                            }
                        } else {
                            alertErrore("Attenzione: la parola inserita deve essere compresa tra i 3 ed i 30 caratteri!");
                        }
                    }
                }
            });

            // Enter runs the same check as the plus icon but always clears the field after adding.
            mEditText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (mEditText.getText().toString().trim().equals("")) {
                            alertErrore("Attenzione: \u00e8 necessario inserire almeno una parola!");
                        } else {
                            if (!(mEditText.getText().toString().trim().length() < 3 || mEditText.getText().toString().trim().length() > 30)) {
                                DSLog.d(TAG, "Plus image pressed");
                                String item = mEditText.getText().toString().trim();
                                mListItem.add(item);
                                positioning();
                                mEditText.setText("");
                            } else {
                                alertErrore("Attenzione: la parola inserita deve essere compresa tra i 3 ed i 30 caratteri!");
                            }
                        }
                    }
                    // Returning false leaves the key event unconsumed, so the field's default
                    // Enter handling still runs.
                    return false;
                }
            });

            mSalva.setText("SALVA");
            mSalva.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Login is checked again at click time, since it can change after the view was
                    // built.
                    if (AppSettings.isLogged(getContext())) {
                        DSLog.d(TAG, "Salva button pressed");
                        // The list is stored locally before the server call, whatever that call
                        // returns.
                        AppSettings.saveAvvisamiItemList(getContext(), mListItem);
                        // The field is checked untrimmed and its text is never sent. For example,
                        // an empty list with "abc" typed goes to saveKeywords with an empty
                        // keyword string, not to deleteKeywords.
                        if (mListItem.size() == 0 && mEditText.getText().toString().equals("")) {
                            deleteKeywords();
                        } else {
                            saveKeywords();
                        }
                    } else {
                        alertErrore("Attenzione: per poter sfruttare il servizio devi prima essere loggato!");
                    }
                }
            });
        } else {
            mText_avvisami.setText(Html.fromHtml(getString(R.string.text_desc_avvisami_notlogged)).toString());
            mImageViewAdd.setVisibility(View.GONE);
            mEditText.setVisibility(View.GONE);
            view.findViewById(R.id.text_parolachiave).setVisibility(View.GONE);
            // The cast assumes the host activity is an EdicolaContainer and throws
            // ClassCastException otherwise.
            mSalva.setText("ACCEDI");
            mSalva.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((EdicolaContainer) getActivity()).apriLogin(true);
                }
            });
        }

    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public void positioning() {
        setX(0);
        setY(0);

        // Every pass starts from an empty container, so chips are never duplicated.
        mContainer.removeAllViewsInLayout();
        mContainer.invalidate();

        // Before the container is laid out its width is 0, so every chip takes a row of its own.
        int containerWidth = mContainer.getWidth();

        for (int i = 0; i < mListItem.size(); i++) {

            LayoutInflater mInflater = LayoutInflater.from(getContext());
            View view = mInflater.inflate(R.layout.fragment_avvisami_new_item, null);

            TextView mText_item_avvisami = view.findViewById(R.id.text_item_avvisami);
            ImageView mRemove_item_avvisami = view.findViewById(R.id.remove_item_avvisami);
            mText_item_avvisami.setText(mListItem.get(i));
            // Measures with UNSPECIFIED specs to get the chip's natural size before it is added.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int itemWidth = view.getMeasuredWidth();
            int itemHeight = view.getMeasuredHeight();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // The chip is placed at the cursor, and then the cursor advances by its width plus an
            // 8 px gap. For example, with a width of 300 and 100 px chips, the third chip lands at
            // 216, x becomes 324, and the chip wraps to (0, h+8) with x set to 108.
            params.setMargins(getX(), getY(), 0, 0);
            setX(getX() + itemWidth + 8);
            // wraps to a new row when the item exceeds the container width
            if (getX() > containerWidth) {
                // The row step uses the height of the chip that wrapped.
                setY(getY() + itemHeight + 8);
                params.setMargins(0, getY(), 0, 0);
                setX(itemWidth + 8);
            }
            mContainer.addView(view, params);
            // Removing shifts later indexes, and rebuilding right after each removal captures
            // fresh ones.
            final int index = i;
            mRemove_item_avvisami.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListItem.remove(index);
                    positioning();
                }
            });
        }
    }

    private int getX() {
        return x;
    }

    private void setX(int x) {
        this.x = x;
    }

    private int getY() {
        return y;
    }

    private void setY(int y) {
        this.y = y;
    }

    private int y;

    /**
     * Not cancelable, so the dialog closes only through OK. A reply that arrives after the user
     * left the screen (no context) shows nothing.
     */
    private void alertErrore(String message) {
        if (getContext() == null)
            return;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void saveKeywords() {

        // The user id comes from the stored settings, so a login is expected.
        String param_userid = String.valueOf(AppSettings.getUserID(getActivity()));
        StringBuilder builder = new StringBuilder();
        // Joins the words with "|" and then drops the trailing one, so ["Roma", "Calcio"] becomes
        // "Roma|Calcio" and an empty list becomes "".
        for (String string : mListItem) {
            builder.append(string);
            builder.append("|");
        }

        String param_keywords = "";

        if (builder.length() > 0) {
            param_keywords = builder.deleteCharAt(builder.length() - 1).toString();
        }


        ApiEndPointHandler.getApiService(getContext())
                .keywords(param_keywords, param_userid, ApiEndPointHandler.getDefaultParams(getContext()))
                .enqueue(new Callback<AvvisamiResponsePost>() {
                    @Override
                    public void onResponse(Call<AvvisamiResponsePost> call, Response<AvvisamiResponsePost> response) {
                        // An error status (the server refused the keywords) is a failure.
                        if (response.isSuccessful())
                            alertErrore("Salvataggio avvenuto con successo!");
                        else
                            alertErrore("Si \u00e8 verificato un errore, riprova pi\u00f9 tardi!");
                    }

                    @Override
                    public void onFailure(Call<AvvisamiResponsePost> call, Throwable t) {
                        // Retrofit calls onFailure when no usable response arrives, such as on a
                        // network error.
                        Log.v("GC", "FAILURE KEYWORDS URL: " + t.getLocalizedMessage());
                        alertErrore("Si \u00e8 verificato un errore, riprova pi\u00f9 tardi!");
                    }
                });
    }

    public void getKeywords() {
        String param_userid = String.valueOf(AppSettings.getUserID(getActivity()));
        ApiEndPointHandler.getApiService(getContext())
                .getKeyword(param_userid, ApiEndPointHandler.getDefaultParams(getContext()))
                .enqueue(new Callback<AvvisamiResponseGet>() {
                    @Override
                    public void onResponse(Call<AvvisamiResponseGet> call, Response<AvvisamiResponseGet> response) {
                        if (response.isSuccessful() && getContext() != null) {
                            // Server keywords are appended to mListItem rather than replacing it.
                            // A successful response with null keywords shows the error dialog, and
                            // an unsuccessful response, or one after the user left the screen,
                            // shows nothing.
                            if (response.body().getResult().getData().getKeywords() != null) {
                                ArrayList<AvvisamiKeywordGet> array = new ArrayList<AvvisamiKeywordGet>(response.body().getResult().getData().getKeywords());
                                for (int i = 0; i < array.size(); i++) {
                                    mListItem.add(array.get(i).getKeyword());
                                }
                                // Redraws the chips, including any words added before the reply
                                // arrived.
                                positioning();
                            } else {
                                alertErrore("Si \u00e8 verificato un errore, riprova pi\u00f9 tardi!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AvvisamiResponseGet> call, Throwable t) {
                        Log.v("GC", "FAILURE KEYWORDS URL: " + t.getLocalizedMessage());
                        alertErrore("Si \u00e8 verificato un errore, riprova pi\u00f9 tardi!");
                    }
                });
    }

    public void deleteKeywords() {
        String param_userid = String.valueOf(AppSettings.getUserID(getActivity()));
        ApiEndPointHandler.getApiService(getContext())
                .deleteKeyword(param_userid, ApiEndPointHandler.getDefaultParams(getContext()))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An error status shows no message. mListItem is not changed here, and it
                        // is already empty when the save button calls this.
                        if (response.isSuccessful()) {
                            alertErrore("Tutte le parole sono state eliminate!");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.v("GC", "FAILURE KEYWORDS URL: " + t.getLocalizedMessage());
                        alertErrore("Si \u00e8 verificato un errore, riprova pi\u00f9 tardi!");
                    }
                });
    }

}
