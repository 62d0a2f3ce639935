/*
 * Lists episodes still waiting to download, read from OfflineVideoStore.getPendingEpisodes into a
 * static OfflineEpisodeAdapter, with a search box that filters by query text. The constructor
 * takes one snapshot of the pending rows; redraws go through a handler on the main looper, which
 * attaches the adapter and calls notifyDataSetChanged. onCreateView queues the first redraw and
 * onResume queues another. Unlike the downloaded-episodes screen, the loading GIF is hidden from
 * the start and the handler never touches it.
 */
package com.selrilix.anime.fragments.offline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selrilix.anime.R;
import com.selrilix.anime.adapters.OfflineEpisodeAdapter;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.utils.AnimatedGifImageView;

import java.util.ArrayList;

public class DownloadingEpisodesFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener {

    public static Handler updateHandler;
    public static DownloadingEpisodesFragment instance;
    /**
     * Built once from the pending rows in the constructor; redraws reuse it rather than querying
     * the store again.
     */
    public static OfflineEpisodeAdapter adapter;
    /**
     * Applied on redraw only when smaller than the list's item count; -1 means none.
     */
    public static int selectedPosition = -1;

    public SearchView searchView;
    public CheckBox includeWatchedBox;

    private View rootView;
    private ListView listView;
    private AnimatedGifImageView loadingView;
    private TextView noDataView;
    private LinearLayout container;

    public DownloadingEpisodesFragment() {
        // Pending rows are those whose download_status is "0", newest purchase_date first, as
        // OfflineVideoStore queries them.
        ArrayList<EpisodeProduct> items = OfflineVideoStore.getInstance().getPendingEpisodes();
        adapter = new OfflineEpisodeAdapter(items);
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.episode_list);
        loadingView = (AnimatedGifImageView) view.findViewById(R.id.episode_list_loading_gif_view);
        noDataView = (TextView) view.findViewById(R.id.episode_list_no_data_view);
        container = (LinearLayout) view.findViewById(R.id.episode_list_container);
        searchView = (SearchView) view.findViewById(R.id.episode_search_toolbar);
        includeWatchedBox = (CheckBox) view.findViewById(R.id.include_watched);
    }

    private void setupViews() {
        listView.setDivider(null);
        container.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        // Hidden from the start; no later code here shows it, so this screen never displays the
        // loading animation.
        loadingView.setVisibility(View.GONE);
        loadingView.setGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
        searchView.setOnQueryTextListener(this);
        includeWatchedBox.setVisibility(View.GONE);
    }

    private void createHandler() {
        updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // An empty or missing adapter shows only the empty view, with the list container
                // hidden, as setupViews left it.
                if (adapter != null && adapter.getCount() != 0) {
                    noDataView.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);

                    if (adapter.getCount() <= 0) {
                        container.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    // Guards against a saved position past the end, for example position 4 with 2
                    // rows is ignored.
                    if (selectedPosition != -1 && listView != null && listView.getCount() > selectedPosition) {
                        listView.setSelection(selectedPosition);
                    }

                    // Called after setAdapter so the list redraws with whatever the adapter now
                    // reports, including filter results.
                    adapter.notifyDataSetChanged();

                } else {
                    container.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    public void refresh() {
        if (updateHandler != null) {
            updateHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox change re-runs the filter with the current search text.
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public void onClick(View v) {
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Created before inflating so refresh below has a target; its message runs after this
        // method returns.
        createHandler();
        rootView = inflater.inflate(R.layout.episode_list, container, false);
        instance = this;
        
        bindViews(rootView);
        setupViews();
        refresh();
        
        return rootView;
    }


    /**
     * Android's Filter works on a background thread and then updates the adapter; true tells the
     * SearchView the change was handled.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // instance is set in onCreateView, which runs before onResume, so this redraws on each
        // resume.
        if (instance != null) {
            refresh();
        }
    }

}
