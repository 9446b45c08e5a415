/*
 * Builds Retrofit clients for the API interface and the common request parameter maps.
 * getApiService makes a new OkHttp client on each call. Its first interceptor reads the saved
 * token from AppSettings at request time and adds a bearer header, and a logging interceptor
 * follows it. The Gson converter and the RxJava2 call adapter are added only when createAdapter is
 * true. Each getParams builder returns a new HashMap of app and device identifiers, with the
 * environment value taken from the shared ENVIRONMENT setting.
 */
package it.valvatec.rest;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.GsonBuilder;

import it.valvatec.cache.AppSettings;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiEndPointHandler {

    private static final String TAG = ApiEndPointHandler.class.getSimpleName();
    /**
     * Public and mutable; every parameter map built afterwards sends environmentValue() of
     * whatever this holds, which is PROD unless it is reassigned.
     */
    public static Environment ENVIRONMENT = Environment.PROD;

    public static final String DEVICE_TYPE_PHONE = "MOBILE";
    public static final String DEVICE_TYPE_TABLET = "TABLET";

    /**
     * Uses the endpoint from Params, with the converter and call adapter enabled.
     */
    public static ApiEndpointInterfaces getApiService(final Context context) {
        return getApiService(context, true, Params.getEndpoint());
    }

    /**
     * A new client and Retrofit instance are built on every call, so services share no connection
     * state. Retrofit rejects a baseUrl whose path does not end with a slash.
     */
    public static ApiEndpointInterfaces getApiService(final Context context, boolean createAdapter, String baseUrl) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // set your desired log level: BASIC logs only the request line and the reply's status,
        // never headers or bodies, which carry tokens, passwords and receipts.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // The token is read for each request, not when the service is built, so a
                        // token saved after getApiService still reaches later calls. Only null
                        // skips the header; any other value is sent after the Bearer prefix.
                        Request.Builder builder = chain.request().newBuilder();
                        String token = AppSettings.getToken(context);
                        if (token != null) {
                            DSLog.v(TAG, "TOKEN USED LOGIN");
                            builder.header("Authorization", "Bearer " + token);
                        }

                        Request request = builder.build();
                        // Logs the full URL at debug level, including any query string.
                        Log.d(TAG, "REQUEST: " + request.url().toString());

                        // proceed passes the request to the logging interceptor, which therefore
                        // sees the Authorization header already added here.
                        Response response = chain.proceed(request);
                        Log.d(TAG, "RESPONSE: code: " + response.code() + " message: " + response.message());
                        return response;
                    }
                })
                .addInterceptor(logging);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build());
        // Without the converter and the call adapter, the interface can use only Retrofit's
        // built-in types, such as a Call with a raw response body.
        if (createAdapter) {
            builder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapterFactory(new WorkaroundGson()).create()));
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }
        Retrofit retrofit = builder.build();
        return retrofit.create(ApiEndpointInterfaces.class);
    }

    /**
     * Ritorna i parametri generici da inserire nelle chiamate alle API.
     *
     * @param context il riferimento al contesto dell'applicazione.
     * @return la mappa dei parametri di default.
     */
    public static HashMap<String, String> getDefaultParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", context.getPackageName());
        params.put("appversion", Utility.getAppVersion(context));
        // A true isNormalScreen result maps to MOBILE and anything else to TABLET; every builder
        // below repeats the same rule.
        params.put("devicetype", (Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET));
        params.put("environment", String.valueOf(ENVIRONMENT.environmentValue()));
        params.put("device_id", UUIDHandler.getDeviceId(context));
        params.put("marketplace", "Google");
        params.put("device_platform", "android");
        params.put("newspaper_code", Utility.getAppFlavour(context));
        params.put("devicemodel", Utility.getDeviceName());
        return params;
    }

    /**
     * Parametri usati per il push token
     */
    public static HashMap<String, String> getPushTokenParams(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", context.getPackageName());
        params.put("appversion", Utility.getAppVersion(context));
        params.put("devicetype", (Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET));
        params.put("environment", String.valueOf(ENVIRONMENT.environmentValue()));
        params.put("device_id", UUIDHandler.getDeviceId(context));
        params.put("marketplace", "Google");
        // Unlike the other builders, this one spells the key deviceplatform, without an
        // underscore.
        params.put("deviceplatform", "android");
        // Sends only the language code, such as it, whereas getParamsPush sends the full locale
        // string, such as it_IT.
        params.put("devicelang", Locale.getDefault().getLanguage());
        params.put("osname", "android");
        params.put("devicemodel", Utility.getDeviceName());
        params.put("osversion", Utility.getAndroidVersion() + "");
        return params;
    }

    public static HashMap<String, String> getParamsAuth(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", context.getPackageName());
        params.put("appversion", Utility.getAppVersion(context));
        params.put("environment", String.valueOf(ENVIRONMENT.environmentValue()));
        params.put("device_id", UUIDHandler.getDeviceId(context));
        params.put("devicetype", (Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET));
        params.put("marketplace", "Google");
        params.put("device_platform", "android");
        params.put("devicemodel", Utility.getDeviceName());
        return params;
    }

    public static HashMap<String, String> getParamsPush(Context context, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", context.getPackageName());
        params.put("appname", context.getPackageName());
        params.put("appversion", Utility.getAppVersion(context));
        params.put("device_id", UUIDHandler.getDeviceId(context));
        params.put("device_platform", "android");
        params.put("devicemodel", Utility.getDeviceName());
        params.put("devicetype", (Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET));
        params.put("environment", String.valueOf(ENVIRONMENT.environmentValue()));
        // Lowercase here, whereas the other builders capitalize this value; osname below is also
        // capitalized differently from getPushTokenParams.
        params.put("marketplace", "google");
        params.put("devicelang", Locale.getDefault().toString());
        params.put("osname", "Android");
        params.put("osversion", Build.VERSION.RELEASE);
        // The token argument is stored as given, so a null token becomes a null value in the map.
        params.put("push_token", token);
        return params;
    }

    public static HashMap<String, String> getParamsBuy(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", context.getPackageName());
        params.put("appname", context.getPackageName());
        params.put("appversion", Utility.getAppVersion(context));
        // Only this builder includes cntrlcd.
        params.put("cntrlcd", UUIDHandler.getCntrlcd());
        params.put("device_id", UUIDHandler.getDeviceId(context));
        params.put("device_platform", "android");
        params.put("devicemodel", Utility.getDeviceName());
        params.put("devicetype", (Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET));
        params.put("environment", String.valueOf(ENVIRONMENT.environmentValue()));
        params.put("marketplace", "Google");
        return params;
    }
}
