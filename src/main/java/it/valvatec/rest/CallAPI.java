/*
 * Runs Retrofit calls synchronously through one generic helper. The helper unwraps the response,
 * reads the server's result code and reports an INVALID_AUTH_TOKEN code to Bugsnag. Each public
 * method builds a Call from ApiEndPointHandler's service with the default or auth parameters, then
 * adapts the helper's mixed result: deviceStatus wraps a string as a result code, authIssue keeps
 * only a typed body, and forceLogout clears the stored credentials after an OK answer.
 */
package it.valvatec.rest;

import android.content.Context;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Event;
import com.bugsnag.android.OnErrorCallback;
import com.google.gson.Gson;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.model.auth.AuthIssueResponse;
import it.valvatec.rest.model.device_status.DeviceStatus;
import it.valvatec.rest.model.device_status.Result;
import it.valvatec.rest.model.logout.LogoutResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Gestisce le chiamate sincrone, l'ottenimento del payload, la segnalazione dei token non validi e il logout forzato.
 **/
public class CallAPI {

    public static final String TAG = CallAPI.class.getName();
    /**
     * Compared with the result code and, for a failed response, returned in place of the typed
     * body, so callers must be ready for a String.
     */
    public static final String INVALID_AUTH_TOKEN = "INVALID_AUTH_TOKEN";

    /**
     * This runs synchronously, so never call it on the main thread. On success it returns the
     * typed body. Non-HTML raw or error bodies come back as their text. HTML bodies come back as
     * a ResponseBody with the same text. It can also return the INVALID_AUTH_TOKEN string, or
     * null on I/O or JSON failure.
     */
    private static <T> T call(Call<T> call, final Context context) {

        Object payload = null;
        JSONObject jobj = null;
        String json = null;

        try {
            Response<T> response = call.execute();

            if (response.isSuccessful()) {
                payload = response.body();
            } else {
                // A non-2xx response carries no converted body, so the raw error body is examined
                // and takes the ResponseBody branch below.
                payload = response.errorBody();
            }

            if (payload instanceof ResponseBody) {

                ResponseBody body = (ResponseBody) payload;

                // String.valueOf gives "null" when the body has no content type, so such a body
                // goes to the JSON branch.
                String type = String.valueOf(body.contentType());

                if(type.startsWith("text/html")){
                    // le pagine HTML vengono solo loggate; il log legge il body fino in fondo, quindi
                    // viene restituito un body nuovo con lo stesso testo
                    String html = body.string();
                    Log.d(TAG, html);
                    payload = ResponseBody.create(body.contentType(), html);
                    jobj = null;
                } else {
                    json = body.string();
                    payload = json;
                    // Text that is not a JSON object, such as a plain-text error, throws
                    // JSONException and the method returns null.
                    jobj = new JSONObject(json);
                }
            } else {
                // A typed body is serialised back to JSON with a plain Gson only to read its
                // result code; a null body becomes "null", which JSONObject rejects, so the method
                // returns null.
                Gson gson = new Gson();
                json = gson.toJson(payload);
                jobj = new JSONObject(json);
            }

            String code = "";

            if(jobj != null){

                // The code comes from result.code when present and from the HTTP status otherwise:
                // {"result":{"code":"INVALID_AUTH_TOKEN"}} gives INVALID_AUTH_TOKEN, while an HTML
                // 500 page gives "500".
                JSONObject jobjResult = jobj.optJSONObject("result");

                if(jobjResult != null) {
                    code = jobjResult.optString("code");
                }
                else code = String.valueOf(response.code());
            }
            else code = String.valueOf(response.code());

            // Every response carrying this code is reported to Bugsnag with the stored token
            // attached as metadata; returning true lets the report go out.
            if(INVALID_AUTH_TOKEN.equals(code)) {
                RuntimeException error = new RuntimeException("Customized Error Report");
                Bugsnag.getClient().notify(error, new OnErrorCallback() {
                    @Override
                    public boolean onError(Event event) {
                        event.addMetadata("LOGGED_USER_INFO", "TOKEN", AppSettings.getToken(context));
                        return true;
                    }
                });

                // Only a failed response is replaced by the marker; a 2xx body with this code is
                // still returned as the payload.
                if(!response.isSuccessful()) return (T) INVALID_AUTH_TOKEN;
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }

        return (T) payload;
    }

    public static DeviceStatus deviceStatus(Context context) {
        Call<DeviceStatus> deviceStatus = ApiEndPointHandler.getApiService(context).getDeviceStatus(ApiEndPointHandler.getDefaultParams(context));
        try {
            Object obj = call(deviceStatus, context);
            if (obj != null) {
                if (obj instanceof DeviceStatus) {
                    return (DeviceStatus) obj;
                } else if (obj instanceof String) {
                    DeviceStatus deviceStatus1 = new DeviceStatus();
                    Result result = new Result();
                    result.setCode((String) obj);
                    deviceStatus1.setResult(result);
                    return deviceStatus1;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "DeviceStatus: " + e.getLocalizedMessage());
        }
        return null;
    }

    public static Object timone(Context context, String newspaper, String edition, String issue, String issue_date) {
        Call<ResponseBody> timone = ApiEndPointHandler.getApiService(context).getTimone(newspaper, edition, issue, issue_date, ApiEndPointHandler.getDefaultParams(context));
        // Returns whatever the helper produced: JSON text, an HTML ResponseBody, the
        // INVALID_AUTH_TOKEN string or null.
        return call(timone, context);
    }

    public static AuthIssueResponse authIssue(Context context, String newspaper, String edition, String issue_date) {
        Call<AuthIssueResponse> authIssueResponseCall = ApiEndPointHandler.getApiService(context).authIssue(newspaper, edition, issue_date, ApiEndPointHandler.getParamsAuth(context));
        AuthIssueResponse authIssueResponse = null;
        try {
            // If the helper returns a String, the cast to AuthIssueResponse throws here and is
            // caught, so the method returns null.
            authIssueResponse = call(authIssueResponseCall, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authIssueResponse;
    }

    public static void forceLogout(final Context context) {
        String token = AppSettings.getToken(context);
        Call<LogoutResponse> logout = ApiEndPointHandler.getApiService(context).userLogout(token, ApiEndPointHandler.getParamsAuth(context));
        Log.v("FORCED_LOGOUT", "FORCED - LOGOUT URL: " + logout.request());
        try {
            LogoutResponse logoutResponse = call(logout, context);
            // The username and token are cleared only after an OK status; a String result fails
            // the cast and lands in the catch, so the credentials stay set.
            if (logoutResponse != null && "OK".equals(logoutResponse.getStatus())) {
                AppSettings.setUsername(context, null);
                AppSettings.setToken(context, null);
                Log.d("FORCED_LOGOUT", "FORCED - Logout avvenuto con successo!");
            } else {
                Log.e("FORCED_LOGOUT", "Si è verificato un errore di comunicazione. Si prega di riprovare tra breve. [x046]");
            }
        } catch (Exception e) {
            Log.e("FORCED_LOGOUT", "Si è verificato un errore: " + e.getLocalizedMessage());
        }
    }
}
