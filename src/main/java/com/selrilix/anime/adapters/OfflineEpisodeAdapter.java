/*
 * Lists episodes for download using the same case-insensitive title filter as EpisodeListAdapter,
 * but leaves AppState's playlist alone. filteredEpisodes starts as the constructor's list, is
 * replaced by each published filter result, and backs getCount, getItem and getView. Rows come
 * from OfflineEpisodeDownloadItem objects cached in AppState.downloadItems under AppState.hashMd5
 * of the video URL, so each episode keeps one item across calls.
 */
package com.selrilix.anime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.fragments.item.OfflineEpisodeDownloadItem;
import com.selrilix.anime.state.AppState;

import java.util.ArrayList;
import java.util.List;

public class OfflineEpisodeAdapter extends BaseAdapter implements Filterable {
    /**
     * episodes is the unfiltered source read by every filter pass. filteredEpisodes is the
     * displayed list, and it starts as the same object.
     */
    public ArrayList<EpisodeProduct> episodes;
    public ArrayList<EpisodeProduct> filteredEpisodes;
    /**
     * When false, filter results leave out episodes the database records as watched for
     * AnimeDetailFragment.currentAnimeKey.
     */
    private boolean showAll = true;

    public OfflineEpisodeAdapter(ArrayList<EpisodeProduct> episodes) {
        this.episodes = episodes;
        this.filteredEpisodes = episodes;
    }

    /**
     * There is no range check here: an index outside filteredEpisodes throws from ArrayList.get.
     * EpisodeListAdapter.getEpisode returns null in that case instead.
     */
    public EpisodeProduct getEpisode(int index) {
        return this.filteredEpisodes.get(index);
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
        // Android runs performFiltering on a worker thread, where only episodes is read. It then
        // runs publishResults on the UI thread, where filteredEpisodes is swapped.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence arg0) {
                // Lowercasing the query here and the titles below makes matching case-insensitive.
                // A null or empty query keeps every episode, subject to the watched rule.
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
                        // Prefix matches are added first, in list order, followed by titles that
                        // contain the query elsewhere. For query "2" over "2nd Arc", "Part 12" and
                        // "Finale", the result is "2nd Arc" then "Part 12".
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

                // Closes the helper opened for this filter pass.
                if (animeDatabaseHelper != null)
                    animeDatabaseHelper.close();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence arg0, FilterResults arg1) {
                // The plain BaseAdapter refresh runs here; unlike in EpisodeListAdapter, no
                // playlist is rebuilt.
                filteredEpisodes = (ArrayList<EpisodeProduct>) arg1.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        LayoutInflater vi = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        EpisodeProduct episode = getEpisode(position);
        try {
            // An item is created once per hash, with the position of the call that first created
            // it. Later calls reuse that item and only build a new view from it.
            String md5 = AppState.hashMd5(episode.getVideoUrl());
            if (!AppState.downloadItems.containsKey(md5)) {
                AppState.downloadItems.put(md5, new OfflineEpisodeDownloadItem(episode, position));
            }
            view = AppState.downloadItems.get(md5).createView(vi, group, null);
        } catch (Exception e) {
            // When any exception is caught, the view passed in is returned as is.
            e.printStackTrace();
        }
        return view;
    }
}
