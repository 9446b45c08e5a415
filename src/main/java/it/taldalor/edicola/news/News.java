/*
 * Fetches a news feed over HTTP and shows its items in a vertical list whose rows open their link
 * through the hosting EdicolaContainer. onCreateView sets up the RecyclerView and starts
 * getNewsFeed, which builds a Retrofit client from the feed URL stored in ApplicationDS and
 * enqueues the request behind a modal progress dialog. On success the channel's news list becomes
 * the adapter's data. On failure or a non-2xx status the dialog is dismissed and an error alert is
 * shown instead. The host activity must be an EdicolaContainer, because it is cast to that type
 * both here and on item clicks.
 */
package it.taldalor.edicola.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.ApiEndpointInterfaces;
import it.valvatec.rest.model.news.NewsData;
import it.valvatec.rest.model.news.NewsResponse;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class News extends Fragment {
    private static final String TAG = "News";

    private ApplicationDS applicationDS;

    private RecyclerView mRecyclerView;
    private NewsAdapterRecycler mAdapter;

    private List<NewsData> newsDataList;
    /**
     * Captured in onCreateView so the asynchronous callback can give the adapter a context without
     * calling getActivity() again.
     */
    private Activity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        super.onActivityCreated(savedInstanceState);
        ((EdicolaContainer) getActivity()).visualizzaBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        applicationDS = ApplicationDS.getInstance();
        activity = getActivity();

        mRecyclerView = view.findViewById(R.id.recycler_news);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so
        // content changes do not trigger a relayout of the list itself.
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The request starts before the view is returned, so the adapter is attached later, from
        // the callback.
        getNewsFeed();

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void getNewsFeed() {
        // The last argument makes the dialog non-cancelable, so it stays until onResponse or
        // onFailure dismisses it.
        ProgressDialog loading = ProgressDialog.show(getContext(), "Fetching Data", "Please wait...", false, false);
        String deployUrl = applicationDS.getFeed_url().substring(0, applicationDS.getFeed_url().lastIndexOf("/") + 1);
        String paramUrl = applicationDS.getFeed_url().substring(applicationDS.getFeed_url().lastIndexOf("/") + 1);

        OkHttpClient client = new OkHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(deployUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiEndpointInterfaces apiService = retrofit.create(ApiEndpointInterfaces.class);
        Call<NewsResponse> call = apiService.getNews(paramUrl, ApiEndPointHandler.getDefaultParams(applicationDS.getApplicationContext()));

        // Logs the full request, including the query built from the default params, under the tag
        // "GC".
        Log.v("GC", "FEED URL: " + call.request());

        call.enqueue(new Callback<NewsResponse>() {
            @Override
            public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
                // An error status has no body: it is shown as a failure.
                if (!response.isSuccessful()) {
                    // Routing through onFailure reuses its dismiss and alert path; the status code
                    // reaches only the log.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                newsDataList = response.body().getChannel().getNews();

                // The adapter's constructor takes an ArrayList, so the returned list is copied
                // into one, while the field keeps the original list.
                ArrayList<NewsData> mNewsDataList = new ArrayList<NewsData>(newsDataList);

                mAdapter = new NewsAdapterRecycler(activity, mNewsDataList,
                        new NewsAdapterRecycler.OnItemClickListener() {
                            @Override
                            public void onItemClick(String item) {
                                ((EdicolaContainer) getActivity()).apriWebChild(item, true);
                            }
                        });

                mRecyclerView.setAdapter(mAdapter);

                // Dismissed only after the adapter is attached, so the dialog covers the whole
                // load.
                loading.dismiss();

            }

            @Override
            public void onFailure(Call<NewsResponse> call, Throwable t) {
                loading.dismiss();
                alertErrore("Si è verificato un problema, riprovare più tardi");
                Log.v("GC", "FAILURE FEED URL: " + t.getLocalizedMessage());
            }
        });
    }
    /**
     * Builds a non-cancelable alert titled with the app name; the OK button is the only way to
     * close it.
     */
    private void alertErrore(String messaggio) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.app_name);
        alert.setMessage(messaggio);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }
}
