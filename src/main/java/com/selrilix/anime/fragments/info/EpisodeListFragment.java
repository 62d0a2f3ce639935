package com.selrilix.anime.fragments.info;

import android.annotation.SuppressLint;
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
import com.selrilix.anime.adapters.EpisodeAdapter;
import com.selrilix.anime.bean.SeriesInfo;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AnimatedGifImageView;

/**
 * The Episodes tab: the episodes EpisodeListService kept for this location, with a search filter
 * and the "include watched" check box.
 */
@SuppressLint("ValidFragment")
public class EpisodeListFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener {

    public static EpisodeListFragment instance;
    /**
     * The row last opened; -1 when none. The list is put back at it.
     */
    public static int selectedIndex = -1;

    public SearchView searchView;

    private String location;
    private View rootView;
    private ListView listView;
    private AnimatedGifImageView loadingView;
    private TextView noDataView;
    private LinearLayout container;
    private CheckBox includeWatchedBox;
    private EpisodeAdapter adapter;
    private Handler handler;

    public EpisodeListFragment(String location) {
        this.location = location;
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
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
        searchView.setOnQueryTextListener(this);
        includeWatchedBox.setOnCheckedChangeListener(this);
    }

    /**
     * Shows the episodes once the series is in AppState.seriesCache; until then the loading view
     * stays.
     */
    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                SeriesInfo info = AppState.seriesCache.get(location);
                if (info == null || listView == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (info.getEpisodes() == null || info.getEpisodes().size() == 0) {
                    container.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    return;
                }
                adapter = new EpisodeAdapter(info.getEpisodes());
                adapter.setShowAll(includeWatchedBox.isChecked());
                listView.setAdapter(adapter);
                noDataView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                onQueryTextChange(searchView.getQuery().toString());
                if (selectedIndex != -1 && listView.getCount() > selectedIndex) {
                    listView.setSelection(selectedIndex);
                }
            }
        };
    }

    public void requestUpdate() {
        if (handler != null) {
            handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.episode_list, container, false);
        instance = this;
        bindViews(rootView);
        setupViews();
        createHandler();
        requestUpdate();
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter != null) {
            adapter.setShowAll(isChecked);
        }
        onQueryTextChange(searchView.getQuery().toString());
    }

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
}
