/*
 * Shows a web page inside a given root view. The constructor either loads a direct URL or asks a
 * REST service for the URL behind an action key on a background thread. loadUrl sets cookies,
 * configures the WebView and installs a client that keeps the view hidden until a page finishes.
 * The client uses the view's tag as a per-load success flag and, when buttons are hidden, hands
 * links outside the starting main domain to other apps. targetDomain and latestUrl are written by
 * the loaders and callbacks and read by the domain check and by updateWithCookies.
 */
package it.taldalor.edicola.webchild;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.response.KabotoData;
import it.valvatec.rest.response.KabotoResponse;
import it.taldalor.edicola.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class WebChild
{
	public static final String TAG					= "WebChild";
	private ProgressBar progress_webchild;
	private Activity activity;
	private WebView webChild;
	private ImageView btn_forw, btn_reload, btn_prev;
	/**
	 * latestUrl starts as the constructor's URL and then follows each finished page. targetDomain
	 * is compared against link targets only when hideButton is set.
	 */
	private String latestUrl, targetDomain = "";
	/**
	 * Besides hiding the bottom bar, this flag turns on the extra request header and the
	 * same-domain link rule in loadUrl.
	 */
	private Boolean hideButton = false;
	private RelativeLayout bottom_button;

	public WebChild(View rootView, String url, String action, Boolean hide_button, Map<String, String> cookies)
	{
		try
		{
			this.latestUrl  = url;
			this.hideButton = hide_button;
			this.activity 		  = (Activity)rootView.getContext();
			this.bottom_button    = rootView.findViewById(R.id.button_action);
			this.progress_webchild = rootView.findViewById(R.id.progress_webchild);
			progress_webchild.getIndeterminateDrawable().setColorFilter(Color.GRAY , PorterDuff.Mode.SRC_IN);
			this.webChild          = rootView.findViewById(R.id.webchild);
			this.btn_forw = rootView.findViewById(R.id.btn_forw);
			this.btn_prev = rootView.findViewById(R.id.btn_prev);
			this.btn_reload = rootView.findViewById(R.id.btn_reload);

			if(hide_button)
			{
				bottom_button.setVisibility(View.GONE);
			}
			else
			{
				bottom_button.setVisibility(View.VISIBLE);
			}

			// A non-empty url wins over action. When both are null or empty nothing loads, and
			// latestUrl stays null or empty. targetDomain is set before loadUrl so the client's
			// link check already has it.
			if(url != null && ! url.equals(""))
			{
				targetDomain = Utility.getMainDomain(url);
				loadUrl(url, cookies);
				DSLog.e(TAG, "URL: " + url);
			}
			else if(action != null && ! action.equals(""))
			{
				// An action with fewer than three dot-separated parts makes the split index throw,
				// and the catch below turns that into the error toast.
				DSLog.e(TAG, "ACTION: " + action);
				// the service key is the third dot-separated part of the action
				loadFromAction(action.split("\\.")[2]);
			}
		}
		catch(Exception e)
		{
			// Any exception from view lookup, the split or loadUrl ends here. Only a toast is
			// shown, and the object stays partly set up.
			e.printStackTrace();
			Toast.makeText(activity, "Error loading page, check your internet connection", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Retrofit's execute blocks, so the call runs on its own thread. Everything that touches the
	 * views or the WebView is posted back with runOnUiThread.
	 */
	private void loadFromAction(final String action)
	{
		new Thread()
		{
			public void run()
			{
				Call<KabotoResponse> call = ApiEndPointHandler.getApiService(activity).getServiceUrl(action, ApiEndPointHandler.getDefaultParams(activity));
				try
				{
					KabotoResponse resp = call.execute().body();
					// If there is no data list, it is empty, or its first entry has no URL, the
					// user sees a toast and nothing loads. A null body or result instead throws
					// NullPointerException, which the catch below only prints.
					if(resp.getResult().getData() == null || resp.getResult().getData().size() <= 0 || resp.getResult().getData().get(0).getUrl() == null )
					{
						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(activity, "Error loading page, check your internet connection", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}

					String url = resp.getResult().getData().get(0).getUrl();
					// Only the "segnalazione" key gets placeholder filling. Absent account values
					// become empty strings, so "...&username={username}" with no saved username
					// turns into "...&username=".
					if(action.equals("segnalazione"))
					{
						url = url.replace("{appid}", activity.getPackageName());
						url = url.replace("{appversion}", Utility.getRealAppVersion(activity));
						url = url.replace("{brand}", android.os.Build.MANUFACTURER);
						url = url.replace("{model}", android.os.Build.MODEL);
						url = url.replace("{iddevice}", UUIDHandler.getDeviceId(activity));
						url = url.replace("{os}", android.os.Build.VERSION.RELEASE);

						if(AppSettings.getUsername(activity) != null)
						{
							url = url.replace("{username}", AppSettings.getUsername(activity));
						}
						else
						{
							url = url.replace("{username}", "");
						}
						if(AppSettings.getEmail(activity) != null)
						{
							url = url.replace("{email}", AppSettings.getEmail(activity));
						}
						else
						{
							url = url.replace("{email}", "");
						}
						if(AppSettings.getName(activity) != null)
						{
							url = url.replace("{name}", AppSettings.getName(activity));
						}
						else
						{
							url = url.replace("{name}", "");
						}
					}
					// The anonymous Runnable can only capture an effectively final local, so the
					// rewritten url is copied here.
					final String final_url = url;
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// targetDomain is set on the UI thread just before loading, the same
							// thread that runs shouldOverrideUrlLoading.
							targetDomain = Utility.getMainDomain(final_url);
							loadUrl(final_url, null);
						}
					});
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * latestUrl tracks the last finished page, so the user stays on the current page while the new
	 * cookies apply. A page of an action that has not finished yet has no latestUrl to reload.
	 */
	public void updateWithCookies(Map<String, String> cookies)
	{
		if(this.latestUrl != null)
			this.loadUrl(this.latestUrl, cookies);
	}

	/**
	 * reloadButtons attaches this listener only while the WebView has back history. Otherwise the
	 * button has no listener.
	 */
	private View.OnClickListener click_prev = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.abc_fade_out));
			webChild.goBack();
		}
	};

	private View.OnClickListener click_forw = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.abc_fade_out));
			webChild.goForward();
		}
	};

	private void loadUrl(String url, Map<String, String> cookies)
	{
		Log.v(TAG, "WEBCHILD URL: "+url);

		// A null map, as loadFromAction passes, leaves the stored cookies as they are. Otherwise
		// session cookies are removed, and each entry is set as "key=value" for the URL's host and
		// flushed before the page loads.
		if(cookies != null)
		{
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			String domain = Uri.parse(url).getHost();
			for(String key : cookies.keySet())
			{
				cookieManager.setCookie(domain, key + "=" + cookies.get(key));
			}
			cookieManager.flush();
		}
		// If any of these views is absent, the URL is not loaded and no error is shown.
		if(webChild != null && btn_reload != null && this.progress_webchild != null)
		{
			this.webChild.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (hideButton)
			{
				// The marker header is sent only on this first request. Pages reached through
				// links or reload are loaded by the WebView itself.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("X-AppWebView", "android-app");
				this.webChild.loadUrl(url, extraHeaders);
			}
			else
			{
				this.webChild.loadUrl(url);
			}

			// The tag is the success flag for the load, set again as each page starts (a reload or a
			// followed link). onReceivedError clears it, and onPageFinished reads it to decide between
			// showing the page and an error toast. The view stays hidden until then.
			this.webChild.setTag(true);
			this.webChild.setVisibility(View.GONE);

			this.webChild.getSettings().setJavaScriptEnabled(true);
			this.webChild.getSettings().setDomStorageEnabled(true);
			this.webChild.getSettings().setUseWideViewPort(true);
			this.webChild.getSettings().setLoadWithOverviewMode(true);
			this.webChild.getSettings().setBuiltInZoomControls(true);
			this.webChild.getSettings().setDisplayZoomControls(false);

			// This reflects the history before the new page. onPageFinished calls it again once
			// navigation has settled.
			reloadButtons(this.webChild);
			
			// Each loadUrl call replaces the client and the reload listener, so only the latest
			// instances are active.
			this.webChild.setWebViewClient(new WebViewClient()
			{
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
				{
					if(hideButton)
					{
						// links outside the starting domain open in an external app
						Uri uri = request.getUrl();
						String TEMP_DOMAIN = Utility.getMainDomain(uri.toString());
						
						// A link stays in the WebView only when Utility.getMainDomain gives the
						// same value as for the starting page. A null result or any other domain
						// is sent out as an ACTION_VIEW intent, and returning true stops the
						// WebView from loading it.
						if(TEMP_DOMAIN != null && TEMP_DOMAIN.equals(targetDomain))
						{
							return false;
						}
						else
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							// A link that no installed app opens is dropped.
							try
							{
								view.getContext().startActivity(intent);
							}
							catch(ActivityNotFoundException e)
							{
								e.printStackTrace();
							}
							return true;
						}
					}
					else
					{
						return false;
					}
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					// Clearing the flag makes the following onPageFinished hide the view and show
					// the error toast.
					view.setTag(false);
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					view.setTag(true);
					super.onPageStarted(view, url, favicon);
					progress_webchild.setVisibility(View.VISIBLE);
				}

				public void onPageFinished(WebView view, String url)
				{
					// The cast is safe because loadUrl sets the tag to a Boolean before any
					// callback can run.
					if((boolean) view.getTag())
					{
						view.setVisibility(View.VISIBLE);
					}
					else
					{
						view.setVisibility(View.INVISIBLE);
						Toast.makeText(view.getContext(), "Error, try again", Toast.LENGTH_SHORT).show();
					}
					reloadButtons(view);
					progress_webchild.setVisibility(View.INVISIBLE);
					super.onPageFinished(view, url);
					// This is recorded even after a failed load, so updateWithCookies reloads the
					// failing page.
					latestUrl = url;
				}
			});

			this.btn_reload.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.abc_fade_out));
					webChild.reload();
				}
			});
		}
	}

	/**
	 * Half alpha plus a null listener disables a button, and full alpha plus its listener enables
	 * it. This keeps the buttons in line with canGoBack and canGoForward after each finished page.
	 */
	private void reloadButtons(WebView view)
	{
		if(view.canGoBack())
		{
			Utility.setAlpha(btn_prev, 1f);
			btn_prev.setOnClickListener(click_prev);
		}
		else
		{
			btn_prev.setOnClickListener(null);
			Utility.setAlpha(btn_prev, 0.5f);
		}

		if(view.canGoForward())
		{
			Utility.setAlpha(btn_forw, 1f);
			btn_forw.setOnClickListener(click_forw);
		}
		else
		{
			Utility.setAlpha(btn_forw, 0.5f);
			btn_forw.setOnClickListener(null);
		}
	}
}
