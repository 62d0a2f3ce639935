/*
 * Lists a show's episodes, filters them by title, and keeps a shared ExoPlayer playlist in
 * AppState in step with the list that is currently shown. The constructor and every
 * notifyDataSetChanged copy the visible list into AppState.episodeList and rebuild
 * AppState.playlist and AppState.remoteStreamFlags from it, in reverse order. Filtering reads the
 * full episodes list, and publishResults swaps in filteredEpisodes and triggers that rebuild. Row
 * views come from OfflineEpisodeFragment objects cached in AppState.downloadTasks by video URL. A
 * tap opens EpisodeDetailFragment with the episode and its playlist slot.
 */
package com.selrilix.anime.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.selrilix.anime.R;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.fragments.EpisodeDetailFragment;
import com.selrilix.anime.fragments.info.EpisodeListFragment;
import com.selrilix.anime.fragments.item.OfflineEpisodeFragment;
import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.ConcatenatingSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListAdapter extends BaseAdapter implements Filterable {
    /**
     * episodes is the unfiltered source read by every filter pass. filteredEpisodes is what the
     * list shows, and it starts as the same list object.
     */
    public ArrayList<EpisodeProduct> episodes;
    public ArrayList<EpisodeProduct> filteredEpisodes;
    /**
     * When false, filtering leaves out episodes the database records as watched for
     * AnimeDetailFragment.currentAnimeKey.
     */
    private boolean showAll = true;

    public EpisodeListAdapter(ArrayList<EpisodeProduct> episodes) {
        this.episodes = episodes;
        this.filteredEpisodes = episodes;
        AppState.episodeList = episodes;
        rebuildPlaylist();
    }

    /**
     * Builds one ExtractorMediaSource per episode in AppState.episodeList and joins them into a
     * ConcatenatingSource. While that list is null it does nothing, leaving the previous playlist
     * and flags in place.
     */
    private void rebuildPlaylist() {
        if (AppState.episodeList != null) {
            MediaSource[] videoPlaylist = new MediaSource[AppState.episodeList.size()];
            AppState.remoteStreamFlags = new ArrayList<>();
            // The loop runs from the last episode down and writes to slot size-index-1, so the
            // playlist is reversed. With 3 episodes, index 2 goes to slot 0, index 1 to slot 1 and
            // index 0 to slot 2. remoteStreamFlags is appended in the same loop, so flag i lines
            // up with playlist slot i.
            for (int index = AppState.episodeList.size() - 1; index >= 0; index--) {
                String url = "";
                if (!AppState.episodeList.get(index).getVideoPath().contains("google.com")) {
                    url = AppState.episodeList.get(index).getVideoPath();
                    OfflineVideoStore.getInstance().getLocalLocation(url);
                    url = "file://" + url;
                    AppState.remoteStreamFlags.add(false);
                } else {
                    url = "https://storage.example/anime-files/1a156a436a2d37e2343ac6bd9cda5686.anime";
                    AppState.remoteStreamFlags.add(false);
                }
                Uri uri = Uri.parse(url);
                // The two nulls are ExtractorMediaSource's optional event handler and listener, so
                // no load events are reported from these sources.
                ExtractorMediaSource downloadMediaSource = new ExtractorMediaSource(uri, AppState.getDataSourceFactory(), AppState.getExtractorsFactory(), null, null);
                videoPlaylist[AppState.episodeList.size() - index - 1] = downloadMediaSource;
            }
            AppState.playlist = new ConcatenatingSource(videoPlaylist);
        }
    }

    /**
     * Returns null instead of throwing when the index is out of range or the list is null, and
     * prints the stack trace.
     */
    public EpisodeProduct getEpisode(int index) {
        EpisodeProduct result = null;
        try {
            result = this.filteredEpisodes.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getCount() {
        return filteredEpisodes == null ? 0 : filteredEpisodes.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getEpisode(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call. Android runs performFiltering on a worker thread,
        // where only episodes is read, and runs publishResults on the UI thread, where
        // filteredEpisodes is replaced.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence arg0) {
                // The query is lowercased once here and compared with lowercased titles, so
                // matching ignores case. A null query and an empty one both keep every episode,
                // less the watched ones when showAll is false.
                arg0 = arg0 == null ? null : arg0.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                AnimeDatabaseHelper animeDatabaseHelper = new AnimeDatabaseHelper(AppState.getMainActivity());
                List<EpisodeProduct> results = new ArrayList<EpisodeProduct>();
                if (arg0 != null) {
                    List<EpisodeProduct> stw = new ArrayList<EpisodeProduct>();
                    List<EpisodeProduct> all = new ArrayList<EpisodeProduct>();
                    if (arg0.toString().length() == 0) {
                        for (EpisodeProduct episode : episodes) {
                            if (!showAll) {
                                if (animeDatabaseHelper.findWatched(AnimeDetailFragment.currentAnimeKey, episode.getTitle()) != null) {
                                    continue;
                                }
                            }
                            all.add(episode);
                        }
                    } else {
                        // Titles that start with the query are added first. The rest wait in stw
                        // and are added afterwards only if the query appears elsewhere in them.
                        // For query "ep" over "Finale", "Deep" and "Episode 1", the result is
                        // "Episode 1" then "Deep", and "Finale" is dropped.
                        for (EpisodeProduct episode : episodes) {
                            if (episode.getTitle().toLowerCase().startsWith(arg0.toString())) {
                                if (!showAll) {
                                    if (animeDatabaseHelper.findWatched(AnimeDetailFragment.currentAnimeKey, episode.getTitle()) != null) {
                                        continue;
                                    }
                                }
                                all.add(episode);
                            } else {
                                stw.add(episode);
                            }
                        }
                        for (EpisodeProduct episodeStw : stw) {
                            // The same watched rule as above, written inline: a title stays if
                            // showAll is true or findWatched returns null.
                            if (episodeStw.getTitle().toLowerCase().contains(arg0.toString()) && (showAll || animeDatabaseHelper.findWatched(AnimeDetailFragment.currentAnimeKey, episodeStw.getTitle()) == null)) {
                                all.add(episodeStw);
                            }
                        }
                    }
                    results = all;
                    filterResults.values = results;
                    filterResults.count = results.size();
                } else {
                    for (EpisodeProduct episode : episodes) {
                        if (!showAll) {
                            if (animeDatabaseHelper.findWatched(AnimeDetailFragment.currentAnimeKey, episode.getTitle()) != null) {
                                continue;
                            }
                        }
                        results.add(episode);
                    }
                    filterResults.values = results;
                    filterResults.count = results.size();
                }

                // Closes the helper opened for this pass before the results are handed back.
                if (animeDatabaseHelper != null)
                    animeDatabaseHelper.close();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence arg0, FilterResults arg1) {
                // Calling the overridden notifyDataSetChanged after the swap also rebuilds the
                // shared playlist from the filtered list.
                filteredEpisodes = (ArrayList<EpisodeProduct>) arg1.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        LayoutInflater layoutInflater = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final EpisodeProduct episode = getEpisode(position);
        String episodeUrl = episode.getVideoUrl();
        try {
            // One OfflineEpisodeFragment per video URL is created once and kept in
            // AppState.downloadTasks. Later calls for the same URL reuse that object and only
            // build a fresh view from it.
            if (!AppState.downloadTasks.containsKey(episodeUrl)) {
                AppState.downloadTasks.put(episodeUrl, new OfflineEpisodeFragment(episode));
            }
            view = AppState.downloadTasks.get(episodeUrl).createView(layoutInflater, group, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("singleProduct", episode);
                    // Playlist slots are stored in reverse list order, so position maps to slot
                    // count-position-1. With 5 rows, position 1 is slot 3. This holds because the
                    // playlist was rebuilt from the same filtered list that getCount measures.
                    bundle.putInt("index", (getCount()) - position - 1);
                    // EpisodeListFragment.selectedIndex keeps the list position, not the playlist
                    // slot.
                    EpisodeListFragment.selectedIndex = position;
                    EpisodeDetailFragment episodeDetailFragment = new EpisodeDetailFragment();
                    episodeDetailFragment.setArguments(bundle);
                    FragmentTransaction transaction = AppState.getMainActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, episodeDetailFragment, "pdt_detail_fragment");
                    transaction.addToBackStack("pdt_detail_fragment");
                    transaction.commit();
                }
            });
        } catch (Exception e) {
            // When any exception is caught, the view passed in is returned unchanged.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Before the UI refresh, the visible list becomes AppState.episodeList and the playlist is
        // rebuilt, so playlist slots keep matching the visible rows. A null filtered list leaves
        // the old playlist and flags untouched.
        if (filteredEpisodes != null) {
            AppState.episodeList = filteredEpisodes;
            rebuildPlaylist();
        }
        super.notifyDataSetChanged();
    }
}
