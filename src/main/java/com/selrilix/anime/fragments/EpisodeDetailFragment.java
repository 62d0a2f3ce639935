package com.selrilix.anime.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.selrilix.anime.R;
import com.selrilix.anime.bean.ApiRequest;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.services.VideoLinkService;
import com.selrilix.anime.services.VideoPlayerService;
import com.selrilix.anime.state.AppState;

import java.util.Map;

/**
 * Plays one episode: the source at the "index" argument of AppState.playlist. A streamed
 * episode then asks VideoLinkService for its links and VideoPlayerService for the address the best
 * link leads to, and plays that address.
 */
public class EpisodeDetailFragment extends Fragment {

    public static EpisodeDetailFragment instance = null;

    private ExoPlayer player;
    private TextView titleView;
    private TextView addressView;
    private Handler handler;

    private void showAddress(ExtractorMediaSource source) {
        addressView.setText(source.getUri().toString());
    }

    /**
     * The link of the highest quality ("720p" before "360p").
     */
    private static String bestLink(Map<String, String> links) {
        String best = null;
        int bestQuality = -1;
        for (Map.Entry<String, String> link : links.entrySet()) {
            String digits = link.getKey().replaceAll("\\D", "");
            int quality = digits.length() == 0 ? 0 : Integer.parseInt(digits);
            if (quality > bestQuality) {
                bestQuality = quality;
                best = link.getValue();
            }
        }
        return best;
    }

    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (player == null) {
                    return;
                }
                ApiRequest links = AppState.getVideoLinks();
                if (AppState.resolvedVideoUrl != null) {
                    ExtractorMediaSource stream = new ExtractorMediaSource(Uri.parse(AppState.resolvedVideoUrl),
                            AppState.getDataSourceFactory(), AppState.getExtractorsFactory(), null, null);
                    player.prepare(stream);
                    player.setPlayWhenReady(true);
                    showAddress(stream);
                } else if (links != null && links.getParams() != null && !links.getParams().isEmpty()) {
                    Intent intent = new Intent(AppState.getMainActivity(), VideoPlayerService.class);
                    intent.putExtra("url", bestLink(links.getParams()));
                    AppState.getMainActivity().startService(intent);
                }
            }
        };
    }

    public void refresh() {
        if (handler != null) {
            handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.episode_detail, container, false);
        instance = this;
        titleView = (TextView) rootView.findViewById(R.id.episode_detail_title);
        addressView = (TextView) rootView.findViewById(R.id.episode_detail_address);
        EpisodeProduct episode = getArguments().getParcelable("singleProduct");
        int index = getArguments().getInt("index");
        titleView.setText(episode.getTitle());
        createHandler();

        player = new ExoPlayer(getActivity());
        player.prepare(AppState.playlist);
        player.seekTo(index, 0);
        player.setPlayWhenReady(true);
        showAddress((ExtractorMediaSource) AppState.playlist.getSource(index));

        AnimeDatabaseHelper database = new AnimeDatabaseHelper(AppState.getMainActivity());
        database.recordWatch(AnimeDetailFragment.currentAnimeKey, episode.getTitle());
        database.close();

        // A remote stream plays the address its links lead to, once the services have found it.
        if (AppState.remoteStreamFlags.get(index)) {
            AppState.resolvedVideoUrl = null;
            AppState.setVideoLinks(null);
            AppState.setLinkEpisodeId(episode.getLocation());
            AppState.getMainActivity().startService(new Intent(AppState.getMainActivity(), VideoLinkService.class));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        player.release();
        player = null;
        super.onDestroyView();
    }
}
