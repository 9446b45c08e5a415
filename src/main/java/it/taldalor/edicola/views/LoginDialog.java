/*
 * Shows a full-screen login dialog that either collects username and password or, when a user is
 * already logged in, shows who it is with a logout button. Login and logout each run a synchronous
 * REST call on a new worker thread, store or clear the user data in AppSettings there, and fetch
 * fresh cookies with updateCookies before switching to the UI thread to report the outcome. A
 * successful call notifies the optional LoginCallback, reloads web views when the cookies were
 * updated and dismisses the dialog; failures restore the controls, show an alert or only log. The
 * dialog also opens password recovery and registration pages in WebChildActivity and stores a
 * switch setting.
 */
package it.taldalor.edicola.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.model.device_status.DeviceStatus;
import it.valvatec.rest.model.login.LoginResponse;
import it.valvatec.rest.model.logout.LogoutResponse;
import it.valvatec.rest.response.CookieResponse;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.menu.MenuBuilder;
import it.taldalor.edicola.webchild.WebChildActivity;
import it.taldalor.edicola.webchild.WebChildFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class LoginDialog extends AppCompatDialogFragment {
    private static String TAG = "LoginDialog";
    private EditText text_username, text_password;
    private Button recoverPasswordButton;
    private TextView logoutButton, loggedTextView, userDateTextView;
    private LinearLayout layoutLogin;
    /**
     * Host activity captured in onCreateDialog; the worker threads use it for settings, API calls
     * and runOnUiThread, so it must be set before any button can start a request.
     */
    private Activity activity;
    private Switch switchFruscio;
    /**
     * Optional; set through setLoginCallback and checked for null before each use.
     */
    private LoginCallback loginCallback;
    public static String dataSubscription = "";
    private ImageButton showPasswordButton;

    public void setLoginCallback(LoginCallback loginCallback){
        this.loginCallback = loginCallback;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // There is no dialog when the fragment is not shown as one, so there is no window to size.
        if (dialog == null)
            return;

        final int width = ViewGroup.LayoutParams.MATCH_PARENT;
        final int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // super.onStart has already shown the dialog, so the layout set now makes its window fill
        // the screen in both directions.
        dialog.getWindow().setLayout(width, height);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before setContentView below, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A transparent window background lets the inflated layout supply the visible background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        activity = getActivity();


        View v = activity.getLayoutInflater().inflate(R.layout.activity_login, null);

        dialog.setContentView(v);

        switchFruscio = v.findViewById(R.id.switchFruscio);
        text_username = v.findViewById(R.id.text_username);
        text_password = v.findViewById(R.id.text_password);
        logoutButton  = v.findViewById(R.id.logout_button);
        loggedTextView = v.findViewById(R.id.logged_user_info);
        layoutLogin = v.findViewById(R.id.layout_login);
        userDateTextView = v.findViewById(R.id.user_info_date);
        recoverPasswordButton = v.findViewById(R.id.recover_password_button);
        showPasswordButton = v.findViewById(R.id.show_password_button);

        recoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when no recovery URL is set; the register button likewise
                // ignores a null or empty one.
                String urlRecover = ApplicationDS.getInstance().getRecover_password_url();
                if (urlRecover != null){
                    Intent intent = new Intent(getContext(), WebChildActivity.class);
                    intent.putExtra("url", urlRecover);
                    startActivity(intent);
                }
            }
        });

        showPasswordButton.setOnClickListener(view -> {
            // A non-null transformation means the password is hidden: clearing it shows the text,
            // and setting a PasswordTransformationMethod hides it again and restores the show
            // icon.
            if (text_password.getTransformationMethod() != null){
                text_password.setTransformationMethod(null);
            }else{
                text_password.setTransformationMethod(new PasswordTransformationMethod());
                showPasswordButton.setImageResource(R.drawable.ic_show_password);
            }
        });

		// chiude la finestra LOGIN
		v.findViewById(R.id.login_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        // LOGIN button Send
        

        v.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // loginResponse validates the fields and runs the request on a worker thread.
                loginResponse();
            }
        });

        //REGISTRATI Button
        v.findViewById(R.id.registrati_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String Url = ApplicationDS.getInstance().getRegisterUrl();
                if (Url != null && !Url.equals("")) {
                    Intent intent = new Intent(getContext(), WebChildActivity.class);
                    intent.putExtra("url", Url);
                    startActivity(intent);
                }
            }
        });

        // check logged

        if (AppSettings.isLogged(activity)) {

            // Logged-in state: the stored username is appended to the label, the login form is
            // hidden and the logout button shown.
            String loggedString = activity.getResources().getString(R.string.text_logged_user);
            loggedString = loggedString + AppSettings.getUsername(activity);
            loggedTextView.setText(loggedString);
            loggedTextView.setVisibility(View.VISIBLE);
            DeviceStatus deviceStatus = AppSettings.getDeviceStatus(getContext());
            // The device status message is shown only when every level down to a non-empty display
            // message exists; otherwise the date line keeps its layout visibility.
            if (deviceStatus != null && deviceStatus.getResult() != null && deviceStatus.getResult().getData() != null
                    && AppSettings.getDeviceStatus(getContext()).getResult().getData().getDisplayMessage() != null && !AppSettings.getDeviceStatus(getContext()).getResult().getData().getDisplayMessage().equals("")){
                userDateTextView.setText(AppSettings.getDeviceStatus(getContext()).getResult().getData().getDisplayMessage());
                userDateTextView.setVisibility(View.VISIBLE);
            }
            layoutLogin.setVisibility(View.GONE);

            logoutButton.setVisibility(View.VISIBLE);

            logoutButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabling the button blocks a second logout while the first request runs;
                    // both failure paths enable it again and show the label.
                    logoutButton.setEnabled(false);
                    loggedTextView.setVisibility(View.GONE);
                    logoutResponse();
                }
            });
        }

        // The switch starts from the stored value and writes each change straight back to
        // AppSettings.
        switchFruscio.setChecked(AppSettings.getSwitchStatus(activity.getApplicationContext()));
        switchFruscio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppSettings.setSwitchStatus(activity.getApplicationContext(), isChecked);
            }
        });
        return dialog;
    }

    /**
     * Logs the user out, sending the stored token as the credential. The request runs
     * synchronously on a new thread; on an OK status the username and token are cleared and the
     * cookie map is emptied before updateCookies fetches cookies without the token, so a failed
     * fetch leaves no token cookies cached.
     */
    public void logoutResponse() {

        final String password = AppSettings.getToken(activity);

        new Thread(new Runnable() {
            public void run() {

                Call call = ApiEndPointHandler.getApiService(activity).userLogout(password, ApiEndPointHandler.getParamsAuth(activity));

                Log.v("GC", "LOGOUT URL: " + call.request());

                boolean fCookiesUpdated;

                try {
                        LogoutResponse response = (LogoutResponse) call.execute().body();

                        // A null body counts as a failure, the same as any status other than OK.
                        if("OK".equals(response != null ? response.getStatus() : null)) {
                            AppSettings.setUsername(activity, null);
                            AppSettings.setToken(activity, null);

                            // clear existing cached cookie data
                            ApplicationDS.getInstance().setCookieData(new HashMap<String, String>());

                            // now update the cookies without the token
                            fCookiesUpdated = updateCookies(activity) ;
                        } else {
                            fCookiesUpdated = false;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {


                                // Back on the UI thread, success reports through a toast, the
                                // callback and analytics, shows the login form and closes the
                                // dialog; a failed status only logs and restores the logout
                                // controls.
                                if(response != null && "OK".equals(response.getStatus())){

                                    Toast.makeText(activity, "Logout avvenuto con successo!",Toast.LENGTH_SHORT).show();

                                    if (loginCallback != null)
                                        loginCallback.onLoginDone();
                                    layoutLogin.setVisibility(View.VISIBLE);

                                    DSAnalyticsFirebase.logout(activity);

                                    // Web views are reloaded only when a new cookie map was
                                    // stored.
                                    if (fCookiesUpdated)
                                        WebChildFragment.updateWebViews(ApplicationDS.getInstance());
                                    dismiss();

                                }else{
                                    Log.e(TAG, "Si è verificato un errore di comunicazione. Si prega di riprovare tra breve. [x046]");
                                    logoutButton.setEnabled(true);
                                    loggedTextView.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                } catch (IOException e) {
                    // An IOException is printed and shown, and the logout can be tried again.
                    e.printStackTrace();
                    activity.runOnUiThread(() -> { logoutButton.setEnabled(true); loggedTextView.setVisibility(View.VISIBLE);
                        alert("Si è verificato un errore di comunicazione. Si prega di riprovare tra breve.", true); });
                }

            }
        }).start();


    }

    /**
     * Reads the trimmed credentials and, when both are non-empty, logs in on a new thread; blank
     * input shows a toast and sends nothing.
     */
    public void loginResponse() {

        final String username = text_username.getText().toString().trim();
        final String password = text_password.getText().toString().trim();

        if(username.equals("") || password.equals("")) {
            Toast.makeText(activity, "Insert username and password",Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            public void run() {

                // The call is synchronous, so it has to stay off the UI thread; that is why the
                // whole exchange lives in this Runnable.
                Call call = ApiEndPointHandler.getApiService(activity).userLogin(username, password,ApiEndPointHandler.getParamsAuth(activity));

                Log.v("BOG","AUTH URL: "+call.request().url());

                try {
                    boolean fCookiesUpdated;
                    LoginResponse response = (LoginResponse) call.execute().body();
                    if("OK".equals(response != null ? response.getStatus() : null)) {
                        // On OK the token, username, user ID and email are saved here on the
                        // worker thread, before the cookie fetch and before the UI step that reads
                        // the user ID for analytics.
                        AppSettings.setToken(activity, response.getResult().getData().getToken());
                        AppSettings.setUsername(activity, response.getResult().getData().getUsername());
                        AppSettings.setUserID(activity, response.getResult().getData().getUserId());
                        AppSettings.setEmail(activity, response.getResult().getData().getEmail());

                        // now update the cookies for the new token
                        fCookiesUpdated = updateCookies(activity);
                    } else {
                        fCookiesUpdated = false;
                    }


                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            if(response != null && "OK".equals(response.getStatus())){

                                // Display message and name are stored only when the response
                                // carries them; otherwise the stored values are left as they were.
                                String displayMessage = response.getResult().getData().getDisplayMessage();
                                if (displayMessage != null){
                                    AppSettings.setLoginMessage(activity, displayMessage);
                                }
                                if (response.getResult().getData().getName() != null)
                                    AppSettings.setName(activity, response.getResult().getData().getName());

                                Toast.makeText(activity, "Login avvenuto con successo!",Toast.LENGTH_SHORT).show();

                                if(loginCallback != null)
                                    loginCallback.onLoginDone();

                                if(fCookiesUpdated)
                                    WebChildFragment.updateWebViews(ApplicationDS.getInstance());

                                // The menu is rebuilt on its own thread, and any exception there
                                // is only printed, so it does not undo the login that already
                                // succeeded.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            MenuBuilder.createMenu(activity);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                                DSAnalyticsFirebase.login(activity, AppSettings.getUserID(activity));

                                dismiss();

                            }else{
                                // Failure codes: MISSING_PARAM shows an Ok alert that also closes
                                // the login dialog, the wrong-credentials code shows a retry
                                // alert, and any other code or a null response is only logged.
                                String code = response != null ? response.getResult().getCode() : null;
                                if ("MISSING_PARAM".equals(code)){
                                    alert("Si è verificato un errore interno, riprova più tardi.", false);
                                }else if ("AUTHENTICATE_ATHESIS_KO_NO_LOGIN".equals(code)){
                                    alert("Nome utente o password errati.", true);
                                }else{
                                    Log.e(TAG,"Si è verificato un errore di comunicazione. Si prega di riprovare tra breve. [x047]");
                                }
                            }
                        }
                    });

                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A network failure shows a retry alert and leaves the typed credentials in
                    // place.
                    activity.runOnUiThread(() -> alert("Si è verificato un errore di comunicazione. Si prega di riprovare tra breve.", true));
                }

            }
        }).start();

    }

    // boolean = updated

    public static boolean updateCookies(Activity activity) {

        // Fetches cookies synchronously, which is why it is called from the worker threads. It
        // returns true only when the result carries data, which then replaces the app's cookie
        // map; a null body, missing data or an IOException logs and returns false, leaving the map
        // as it was.
        Call<CookieResponse> call = ApiEndPointHandler.getApiService(activity).getCookies(ApiEndPointHandler.getDefaultParams(activity));
        try {

            CookieResponse response = call.execute().body();

            if(response == null) {
                Log.e(TAG, "Failed to retrieve cookies: empty response");
                return false;
            }

            if(response.getResult().getData() != null) {
                Map data = response.getResult().getData();
                Log.d(TAG, "get_cookies successful:");
                // Only the cookie names are logged, not their values.
                for (String key : ((Set<String>) data.keySet()))
                    Log.d(TAG, "    [get_cookies] "+ key);
                ApplicationDS.getInstance().setCookieData(response.getResult().getData());
                return true;
            } else {
                Log.e(TAG, "Failed to retrieve cookies: "+ response.getResult().getMessage());
                return false;
            }

        } catch (IOException e) {
            Log.e(TAG, "Failed to retrieve cookies: "+ e.getLocalizedMessage());
            return false;
        }

    }

    /**
     * Builds an alert titled with the app name. With othersButton false, one Ok button closes both
     * the alert and this dialog; with true, Riprova closes only the alert so the user can try
     * again, and Annulla closes both.
     */
    private void alert(String messagge, boolean othersButton){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(messagge);

        if(!othersButton){

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    dismiss();
                }
            });
        }else{

            builder.setPositiveButton("Riprova", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * Implemented by the opener to react after a successful login or logout, since both paths call
     * onLoginDone.
     */
    public interface LoginCallback{

        void onLoginDone();
    }

}
