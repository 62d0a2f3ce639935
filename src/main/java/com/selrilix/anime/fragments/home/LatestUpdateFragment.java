/*
 * Shows the latest-update list from AppState.latestProducts in a ListView, moving between a
 * loading GIF, the list and an empty-data text. loadData, called from onCreateView and onResume,
 * either redraws through refresh or, when the list is empty and the network is available, starts
 * HomeLatestUpdateService. Redraws happen only in the handler on the main looper, which builds a
 * fresh adapter over the shared list. The handler, instance, adapter and selectedPosition are
 * public statics that other code can use to trigger or steer a redraw.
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
import com.selrilix.anime.services.HomeLatestUpdateService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AnimatedGifImageView;
import com.selrilix.anime.utils.NetworkUtils;

public class LatestUpdateFragment extends Fragment {

    /**
     * Created in createHandler on the main looper, so refresh may be called from any thread; while
     * it is null, refresh is a no-op.
     */
    public static Handler updateHandler;
    public static LatestUpdateFragment instance;
    public static AnimeListAdapter adapter;
    /**
     * Scroll position applied on each redraw; -1 leaves the list where the adapter puts it.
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
     * Loading state: list and empty text hidden, GIF playing until a handler message hides it.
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
     * HomeLatestUpdateService with tag "latest_update". Offline with no data, nothing is
     * requested and the empty view is shown.
     */
    private void loadData() {
        if (AppState.latestProducts.size() > 0) {
            refresh();
        } else if (NetworkUtils.isNetworkAvailable()){
            Intent intent = new Intent(getActivity(), HomeLatestUpdateService.class);
            intent.putExtra("tag", "latest_update");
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


                // This branch tests the shared list rather than listView; with a non-null but
                // empty list it first shows the list and then swaps to the empty view below.
                if (AppState.latestProducts != null) {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter = new AnimeListAdapter(AppState.latestProducts, instance);
                    listView.setAdapter(adapter);

                    if (AppState.latestProducts.size() <= 0) {
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    if (selectedPosition != -1 && listView != null) {
                        listView.setSelection(selectedPosition);
                    }
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }

                // The GIF is hidden only once both views are bound, after every message.
                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

            }
        };
    }

    /**
     * Sends an empty message whose contents the handler ignores; each call causes one full redraw.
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
        showLoading();
        // Any message queued above is handled after this returns, replacing the loading state set
        // by showLoading.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs loadData on every resume, so a filled cache redraws and an empty one online asks
        // the service again.
        loadData();
    }

}
