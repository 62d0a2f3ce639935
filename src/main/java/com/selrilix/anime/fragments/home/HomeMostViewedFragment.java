/*
 * Shows the most-viewed list from AppState.topProducts in a ListView, switching between a loading
 * animation, the list and an empty-data text. onCreateView and onResume call loadData, which
 * either posts to the main-thread handler through refresh or, when the list is empty and the
 * network is up, starts HomeMostViewedService. The handler, instance, adapter and selectedPosition
 * are public statics, so code outside the fragment can call refresh or set the position to
 * restore. Each handler message rebuilds the adapter from the shared list.
 */
package com.selrilix.anime.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilix.anime.R;
import com.selrilix.anime.adapters.AnimeListAdapter;
import com.selrilix.anime.services.HomeMostViewedService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AnimatedGifImageView;
import com.selrilix.anime.utils.NetworkUtils;

public class HomeMostViewedFragment extends Fragment {

    /**
     * Bound to the main looper, so a message sent from any thread updates the views on the UI
     * thread; refresh does nothing while this is still null.
     */
    public static Handler updateHandler;
    public static HomeMostViewedFragment instance;
    public static AnimeListAdapter adapter;
    /**
     * Position the handler scrolls the list to on each message; -1 means no position is restored.
     */
    public static int selectedPosition = -1;

    private View rootView;
    private ListView listView;
    private AnimatedGifImageView loadingView;
    private TextView noDataView;

    private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.latest_update_list);
        loadingView = (AnimatedGifImageView) rootView.findViewById(R.id.card_loading_gif_view);
        noDataView = (TextView) rootView.findViewById(R.id.no_data_view);
    }

    /**
     * Hides the list and the empty text and starts the loading GIF; the next handler message hides
     * the GIF again.
     */
    private void showLoading() {
        listView.setDivider(null);
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
    }

    /**
     * Uses the cached list when it is non-empty. Otherwise, when online, it starts
     * HomeMostViewedService with tag "most_viewed" to fetch it. Offline with no data, nothing is
     * requested and the empty view is shown.
     */
    private void loadData() {
        if (AppState.topProducts.size() > 0) {
            refresh();
        } else if (NetworkUtils.isNetworkAvailable()){
            Intent intent = new Intent(getActivity(), HomeMostViewedService.class);
            intent.putExtra("tag", "most_viewed");
            getActivity().startService(intent);
        } else {
            refresh();
        }
    }

    /**
     * Create a handler to update ui
     */
    private void createHandler() {
        updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {


                // A new adapter is built over AppState.topProducts on every message, so changes to
                // that shared list show on the next refresh.
                if (listView != null) {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter = new AnimeListAdapter(AppState.topProducts, instance);
                    listView.setAdapter(adapter);

                    if (AppState.topProducts.size() <= 0) {
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    if (selectedPosition != -1 && listView != null) {
                        listView.setSelection(selectedPosition);
                    }
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }

                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

            }
        };
    }

    /**
     * Queues an empty message; handleMessage ignores its contents, so repeated calls just redraw
     * from the current list.
     */
    public void refresh() {
        if (updateHandler != null) {
            updateHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
        instance = this;

        loadData();

        bindViews(rootView);
        createHandler();
        // Messages queued on the main looper run only after onCreateView returns, so this loading
        // state stays until the handler replaces it.
        showLoading();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment. A non-empty cache redraws at once, while an empty
        // cache online leaves the loading GIF up until refresh is called.
        loadData();
    }

}
