package it.taldalor.edicola.webchild;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;

import java.util.ArrayList;
import java.util.List;

public class WebChildFragment extends Fragment
{
	/**
	 * Shared by all instances, so updateWebViews can push fresh cookies to every live page.
	 * Entries are added in onCreateView, in place of the one of the fragment's earlier view, and
	 * removed in onDestroy.
	 */
	private static List<WebChild> aWebViews = new ArrayList<>();
	private WebChild webChild 				= null;
	private ApplicationDS applicationDS;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		applicationDS = ApplicationDS.getInstance();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_webchild, null);
		String url = getArguments().getString("url");
		String action = getArguments().getString("action");
		// A missing "hide_button" argument reads as false.
		Boolean hideButton = getArguments().getBoolean("hide_button");
		aWebViews.remove(webChild);
		webChild = new WebChild(rootView, url, action, hideButton, applicationDS.getCookieData());
		aWebViews.add(webChild);
		return rootView;
	}
	
	public static void updateWebViews(ApplicationDS appData)
	{
		for(WebChild webChildTemp : aWebViews)
		{
			webChildTemp.updateWithCookies(appData.getCookieData());
		}
	}

	public void onDestroy()
	{
		if(this.webChild != null)
		{
			aWebViews.remove(webChild);
		}
		super.onDestroy();
	}
}
