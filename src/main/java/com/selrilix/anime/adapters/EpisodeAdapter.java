package com.selrilix.anime.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.selrilix.anime.R;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.fragments.EpisodeDetailFragment;
import com.selrilix.anime.fragments.info.EpisodeListFragment;
import com.selrilix.anime.fragments.item.EpisodeItem;
import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.ConcatenatingSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable episode list. Every data change also rebuilds the player source chain kept in
 * AppState.
 */
public class EpisodeAdapter extends BaseAdapter implements Filterable {

    /**
     * Both start as the list passed in; filtering replaces only visibleEpisodes.
     */
    private ArrayList<EpisodeProduct> visibleEpisodes, allEpisodes;
    private boolean showAll = false;
    public void setShowAll(boolean all) {
        this.showAll = all;
    }
    public EpisodeAdapter(ArrayList<EpisodeProduct> episodes) {
        this.visibleEpisodes = episodes;
        this.allEpisodes = episodes;
        // buildStreamSources reads this shared list, so it must be set before that call.
        AppState.episodeList = episodes;
        buildStreamSources();
    }
    // Sources are built in reverse list order; episodes without a usable URL get a placeholder stream.
    private void buildStreamSources() {
        if (AppState.episodeList != null) {
            // One source per episode. Item i goes to slot size - i - 1, so with 3 episodes item 2
            // lands in slot 0 and item 0 in slot 2.
            com.google.android.exoplayer2.source.MediaSource[] sources = new com.google.android.exoplayer2.source.MediaSource[AppState.episodeList.size()];
            // Entries are appended in the same reverse order, so they line up with the source
            // slots. The entry is true only for a remote URL being streamed; a local file or a
            // placeholder gives false.
            AppState.remoteStreamFlags = new ArrayList<>();
            for (int i = AppState.episodeList.size() - 1; i >= 0; i--) {
                String url = "";
                // A URL is usable only when it is non-null, non-empty and does not contain
                // "google.com".
                if (AppState.episodeList.get(i).getVideoUrl() != null && !AppState.episodeList.get(i).getVideoUrl().contains("google.com") && AppState.episodeList.get(i).getVideoUrl().length() != 0) {
                    // A downloaded copy takes priority over the remote URL.
                    if (OfflineVideoStore.getInstance().isDownloaded(AppState.episodeList.get(i).getVideoUrl())) {
                        String file = OfflineVideoStore.getInstance().getAccessFile(AppState.episodeList.get(i).getVideoUrl());
                        url = "file://" + OfflineVideoStore.getInstance().getLocalLocation(file);
                        AppState.remoteStreamFlags.add(false);
                    } else {
                        url = AppState.episodeList.get(i).getVideoUrl();
                        AppState.remoteStreamFlags.add(true);
                    }
                } else {
                    url = "http://media.example/placeholder/1a156a436a2d37e2343ac6bd9cda5686.anime";
                    AppState.remoteStreamFlags.add(false);
                }
                Uri dataUri = Uri.parse(url);
                sources[AppState.episodeList.size() - i - 1] = new com.google.android.exoplayer2.source.ExtractorMediaSource(dataUri, AppState.getDataSourceFactory(),
                        AppState.getExtractorsFactory(), null, null);
            }
            // Replaces whatever source chain AppState.playlist held before.
            AppState.playlist = new ConcatenatingSource(sources);
        }
    }
    @Override
    public int getCount() {
        return visibleEpisodes == null ? 0 : visibleEpisodes.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint = constraint == null ? null : constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Opened for each filter run on the filter's worker thread and closed before
                // returning.
                AnimeDatabaseHelper helper = new AnimeDatabaseHelper(AppState.getMainActivity());
                List<EpisodeProduct> f = new ArrayList<>();
                if (constraint != null) {
                    List<EpisodeProduct> filtered = new ArrayList<>(), others = new ArrayList<>();
                    if (constraint.toString().length() == 0) {
                        for (EpisodeProduct epProduct : allEpisodes) {
                            // Unless showAll is set, an episode is hidden when findWatched finds
                            // its title under AnimeDetailFragment.currentAnimeKey.
                            if (!showAll) {
                                if (helper.findWatched(AnimeDetailFragment.currentAnimeKey, epProduct.getTitle()) != null)
                                    continue;
                            }
                            filtered.add(epProduct);
                        }
                    }
                    else {
                        // Same order as the product filter: prefix matches first, then other
                        // titles that contain the text.
                        for (EpisodeProduct i : allEpisodes) {
                            if (i.getTitle().toLowerCase().startsWith(constraint.toString())) {
                                if (!showAll) {
                                    if (helper.findWatched(AnimeDetailFragment.currentAnimeKey, i.getTitle()) != null)
                                        continue;
                                }
                                filtered.add(i);
                            } else
                                others.add(i);
                        }
                        for (EpisodeProduct j : others) {
                            if (j.getTitle().toLowerCase().contains(constraint.toString())) {
                                if (!showAll) {
                                    if (helper.findWatched(AnimeDetailFragment.currentAnimeKey, j.getTitle()) != null)
                                        continue;
                                }
                                filtered.add(j);
                            }
                        }
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                }
                else {
                    for (EpisodeProduct epProduct : allEpisodes) {
                        if (!showAll) {
                            if (helper.findWatched(AnimeDetailFragment.currentAnimeKey, epProduct.getTitle()) != null)
                                continue;
                        }
                        f.add(epProduct);
                    }
                    results.values = f;
                    results.count = f.size();
                }
                if (helper != null)
                    helper.close();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // allEpisodes keeps the unfiltered list.
                visibleEpisodes = (ArrayList<EpisodeProduct>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return visibleEpisodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final EpisodeProduct episode = (EpisodeProduct) getItem(position);
        EpisodeItem item = new EpisodeItem(episode);
        View rootView = item.createView(inflater, parent, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing unless AppState.broadcastMode is 1 and the episode status is 1.
                if (AppState.broadcastMode == 1 && episode.getStatus() == 1) {
                    if (AppState.isAdPlayable()) {
                        // The chain is built from the rows shown, which the index counts.
                        AppState.episodeList = visibleEpisodes;
                        buildStreamSources();
                        Bundle args = new Bundle();
                        args.putParcelable("singleProduct", episode);
                        // Counts from the end. With 10 rows, position 0 gives index 9, matching
                        // the reversed source slots.
                        args.putInt("index", getCount() - position - 1);
                        EpisodeListFragment.selectedIndex = position;
                        Fragment fragment = new EpisodeDetailFragment();
                        fragment.setArguments(args);

                        FragmentTransaction transaction =
                                AppState.getMainActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, fragment, "pdt_detail_fragment");
                        transaction.addToBackStack("pdt_detail_fragment");
                        transaction.commit();
                    } else {
                        AppState.getMainActivity().loadFullscreenAd();
                        Toast.makeText(AppState.getMainActivity(), "Unable to load ads, Video cannot be played", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return rootView;
    }
    @Override
    public void notifyDataSetChanged() {
        buildStreamSources();
        super.notifyDataSetChanged();
    }
}
