/*
 * Shows a web page in a borderless dialog, taking either a direct "url" argument or an "action"
 * argument. For an action, a background thread asks the REST service for a URL. It fills that
 * URL's placeholders with the package name, the app version and the stored user token, then
 * switches back to the UI thread to load it. The WebView watches each navigation for a close
 * marker and dismisses the dialog a few seconds after one appears.
 */
package it.taldalor.edicola.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.response.KabotoResponse;
import it.taldalor.edicola.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;

import java.io.IOException;

import retrofit2.Call;

public class RedeemDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private String TAG = "RedeemDialog";
    public View mRootView;
    private WebView mWebView;
    private ImageView mClose;
    /**
     * Taken from the root view's context in onCreateDialog and used by the worker thread for the
     * API call, the settings lookups and runOnUiThread.
     */
    private Activity activity;

    public RedeemDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String url = getArguments().getString("url");
        String action = getArguments().getString("action");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removing background overlay
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setting the layout view
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        mRootView = layoutInflater.inflate(R.layout.redeem_dialog, null);
        dialog.setContentView(mRootView);

        mClose = mRootView.findViewById(R.id.login_close);
        mWebView =  mRootView.findViewById(R.id.dialog_webview);

        // Enabled before any load, so scripts also run on the first page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mClose.setOnClickListener(this);
        activity = (Activity) mRootView.getContext();


        // A non-empty url takes precedence over action; when both are null or empty, nothing is
        // loaded and the WebView stays blank.
        if (url != null && !url.equals("")){
            loadUrl(url);
            DSLog.e(TAG, "URL: " + url);
        } else if (action != null && !action.equals("")){
            DSLog.e(TAG, "ACTION: " + action);
            // Keeps the third dot-separated segment, so "a.b.c" becomes "c"; an action with fewer
            // than three segments throws here.
            String[] tmp = action.split("\\.");
            action = tmp[2];
            loadFromAction(action);
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so every click dismisses.
        dismiss();
    }

    @Override
    public void onAttach(Context context)  {
        super.onAttach(context);
    }

    private void loadFromAction(String action) {
        // The Retrofit call is executed synchronously, so it runs on its own thread, and all view
        // work is posted back with runOnUiThread.
        Thread webserviceThread = new Thread(){
            public void run(){
                Call<KabotoResponse> call = ApiEndPointHandler.getApiService(activity).getServiceUrl(action, ApiEndPointHandler.getDefaultParams(activity));

                try {
                    KabotoResponse kabotoResponse = call.execute().body();
                    Log.v("SERVICE WEBVIEW", "URL " + call.request().url());
                    // Only the first data entry's URL is used; an empty list or a null URL shows
                    // the error toast instead.
                    if (kabotoResponse.getResult().getData() != null && kabotoResponse.getResult().getData().size() > 0 && kabotoResponse.getResult().getData().get(0).getUrl() != null){

                        String assignedUrl = kabotoResponse.getResult().getData().get(0).getUrl();
                        assignedUrl = assignedUrl.replace("{app_id}", activity.getPackageName());
                        assignedUrl = assignedUrl.replace("{appversion}", Utility.getAppVersion(activity));
                        // Without a stored token, the {usertoken} placeholder stays in the URL
                        // unchanged.
                        if(AppSettings.getToken(activity) != null){
                            assignedUrl = assignedUrl.replace("{usertoken}", AppSettings.getToken(activity));
                        }

                        final String loadingUrl = assignedUrl;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadUrl(loadingUrl);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Error loading page, check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    // Network failures end here and are only printed, with no toast.
                    e.printStackTrace();
                } catch (NullPointerException e){
                    // A null response body or result also ends up here, again with no toast.
                    e.printStackTrace();
                }
            }
        };
        webserviceThread.start();
    }

    private void loadUrl(String url) {
        if (mWebView != null) {
            // A new client replaces the previous one on each call, and a null WebView skips the
            // load entirely.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                public void onPageFinished(WebView view, String url) {

                }



                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                }

                // A navigation containing the close marker returns true, so the WebView never
                // opens it, and dismiss runs 4000 ms later through a Handler on the current
                // thread's looper; any other URL returns false and loads normally.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("dsh://get.redeem.close/")) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                dismiss();
                            }
                        }, 4000);

                        return true;
                    } else {
                        return false;
                    }
                }
            });
            mWebView.loadUrl(url);
        }
    }
}
