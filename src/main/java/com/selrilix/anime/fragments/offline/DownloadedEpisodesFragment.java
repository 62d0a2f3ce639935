/*
 * Lists episodes whose offline download has finished, read from
 * OfflineVideoStore.getDownloadedEpisodes, with a search box that filters the list. The
 * constructor loads the episodes once into the static adapter; later redraws through the
 * main-looper handler call notifyDataSetChanged on that adapter without reading the store again.
 * onCreateView binds the views, shows the loading GIF and queues the first redraw, and onResume
 * redraws only when AnimeDetailFragment.detailsLoaded is set. Query changes, checkbox changes and
 * clicks all pass the current query text to the adapter's filter.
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
import com.selrilix.anime.adapters.EpisodeListAdapter;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.fragments.info.EpisodeListFragment;
import com.selrilix.anime.utils.AnimatedGifImageView;

import java.util.ArrayList;

public class DownloadedEpisodesFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener {

    public static Handler updateHandler;
    public static DownloadedEpisodesFragment instance;
    /**
     * Static and filled in the constructor, so the list shown is the set of downloaded rows at the
     * time this fragment was constructed.
     */
    public static EpisodeListAdapter adapter;
    /**
     * Restored on each redraw only when it is below the list's item count; -1 disables it.
     */
    public static int selectedPosition = -1;

    public SearchView searchView;
    public CheckBox includeWatchedBox;

    private View rootView;
    private ListView listView;
    private AnimatedGifImageView loadingView;
    private TextView noDataView;
    private LinearLayout container;

    public DownloadedEpisodesFragment() {
        // Reads the database during construction, through OfflineVideoStore's singleton, which is
        // created with AppState.getMainActivity() on first use.
        ArrayList<EpisodeProduct> items = OfflineVideoStore.getInstance().getDownloadedEpisodes();
        adapter = new EpisodeListAdapter(items);
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.episode_list);
        loadingView = (AnimatedGifImageView) view.findViewById(R.id.episode_list_loading_gif_view);
        noDataView = (TextView) view.findViewById(R.id.episode_list_no_data_view);
        container = (LinearLayout) view.findViewById(R.id.episode_list_container);
        searchView = (SearchView) view.findViewById(R.id.episode_search_toolbar);
        includeWatchedBox = (CheckBox) view.findViewById(R.id.include_watched);
    }

    /**
     * Starts in the loading state with the list container hidden; the "include watched" checkbox
     * is hidden here as well.
     */
    private void setupViews() {
        listView.setDivider(null);
        container.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
        searchView.setOnQueryTextListener(this);
        includeWatchedBox.setVisibility(View.GONE);
    }

    private void createHandler() {
        updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // A missing adapter or one with no items skips straight to the empty view;
                // otherwise the adapter is refreshed and attached.
                if (adapter != null && adapter.getCount() != 0) {
                    adapter.notifyDataSetChanged();
                    noDataView.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);

                    if (adapter.getCount() <= 0) {
                        container.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    // The bound check keeps setSelection within the current count, for example a
                    // saved position 5 is skipped when only 3 rows remain.
                    if (selectedPosition != -1 && listView != null && listView.getCount() > selectedPosition) {
                        listView.setSelection(selectedPosition);
                    }



                } else {
                    container.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }

                
                // Hidden on every message, whichever view was chosen above.
                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                // re-apply the episode list's current search filter
                if(EpisodeListFragment.instance != null && EpisodeListFragment.instance.searchView != null){
                    EpisodeListFragment.instance.onQueryTextChange(EpisodeListFragment.instance.searchView.getQuery().toString());
                }

            }
        };
    }

    public void refresh() {
        if (updateHandler != null) {
            updateHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Re-filters with the text already in the search box, so toggling the box reapplies the
     * current query.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public void onClick(View v) {
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The handler is created before refresh at the end of this method, so the first redraw is
        // queued and runs once the view has been returned.
        createHandler();
        rootView = inflater.inflate(R.layout.episode_list, container, false);
        instance = this;
        
        bindViews(rootView);
        setupViews();
        refresh();
        
        return rootView;
    }


    /**
     * Android's Filter runs the filtering off the UI thread and publishes results to the adapter;
     * returning true marks the change as handled.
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
        // Returning false lets the SearchView perform its default submit action.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AnimeDetailFragment.detailsLoaded) {
            refresh();
        }
    }

}
