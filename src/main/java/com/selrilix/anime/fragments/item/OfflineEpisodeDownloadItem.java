/*
 * A fragment for one row in the offline download list. Tapping the thumbnail starts
 * DownloadService for the episode's video URL, or stops it if this row is already downloading.
 * AppState.downloadingEpisodeIndex acts as a single slot that allows one download at a time across
 * all rows. Progress comes back through DownloadReceiver and updates the bar and the percentage.
 * At 100% the row saves the local file in OfflineVideoStore and reloads both the downloaded and
 * the pending lists.
 */
package com.selrilix.anime.fragments.item;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrilix.anime.R;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.offline.DownloadedEpisodesFragment;
import com.selrilix.anime.fragments.offline.DownloadingEpisodesFragment;
import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.services.DownloadService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.NetworkUtils;

@SuppressLint("ValidFragment")
public class OfflineEpisodeDownloadItem extends Fragment implements View.OnClickListener {

	private EpisodeProduct episode;
	private Handler handler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private ImageView thumbnail;
	private ProgressBar progressBar;
	private AnimeDatabaseHelper favoriteDb;
	/**
	 * This row's position, written into the shared slot to claim it.
	 */
	private int episodeIndex;
	/**
	 * Built once in the constructor, so AppState's main activity must already exist. The same
	 * intent is reused to start and to stop the service.
	 */
	private Intent downloadIntent;
	/**
	 * Per-instance state, so each new instance starts idle.
	 */
	private boolean downloading = false;

	View rootView;

	private TextView titleView;

	/**
	 * Public, and receives the percentage text from DownloadReceiver.
	 */
	public TextView percentageView;

	public OfflineEpisodeDownloadItem(EpisodeProduct episode, int episodeIdx) {
		this.episode = episode;
		episodeIndex = episodeIdx;
		downloadIntent = new Intent(AppState.getMainActivity(),
				DownloadService.class);
	}

	/**
	 * Sets the idle look, with the thumbnail shown and the percentage hidden, before bindEpisode
	 * chooses the final state.
	 */
	private void showDownloadingState() {
		thumbnail.setVisibility(View.VISIBLE);
		percentageView.setVisibility(View.GONE);

	}

	private void bindViews(View view) {
		thumbnail = (ImageView) view
				.findViewById(R.id.offline_episode_thumbnail);
		titleView = (TextView) view
				.findViewById(R.id.offline_episode_title_progress);
		progressBar = (ProgressBar) view
				.findViewById(R.id.offline_download_progress);

		percentageView = (TextView) view.findViewById(R.id.download_percentage);

		// Opens a database helper that bindEpisode closes again.
		favoriteDb = new AnimeDatabaseHelper(AppState.getMainActivity());

	}

	private void bindEpisode(EpisodeProduct episode) {
		if (thumbnail != null) {
			// Each bind resets the shared AppState.downloadingEpisodeIndex to -1. Recreating any item's
			// view therefore frees the download slot.
			AppState.downloadingEpisodeIndex = -1;
			if (downloading) {
				thumbnail.setVisibility(View.GONE);
				percentageView.setVisibility(View.VISIBLE);
			} else {
				thumbnail.setVisibility(View.VISIBLE);
				percentageView.setVisibility(View.GONE);
				thumbnail.setImageResource(R.drawable.ic_play);
			}

			thumbnail.setOnClickListener(this);
		}

		// If reading the title throws, the row shows "UNKNOWN" instead.
		if (titleView != null) {
			try {
				titleView.setText(episode.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
				titleView.setText("UNKNOWN");
			}
		}

		if (favoriteDb != null) {
			favoriteDb.close();
		}
	}

	private void setupHandler() {
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (AppState.cacheDirectory != null
						&& AppState.cacheDirectory.length() != 0) {

				}

			}

		};
	}

	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Records the episode in AppState for every tap, before the network check.
		favoriteDb = new AnimeDatabaseHelper(AppState.getMainActivity());
		AppState.currentEpisode = episode;
		switch (view.getId()) {

		case R.id.offline_episode_thumbnail:
			// Without a network, the main activity shows its offline message, and the method
			// returns before the helper is closed.
			if (!NetworkUtils.isNetworkAvailable()) {
				AppState.getMainActivity().showOfflineMessage();
				return;
			}

			// AppState.downloadingEpisodeIndex is one slot shared by all items. A tap starts a download
			// only while it is below 0, and starting claims it with this item's index; the item
			// that holds it stops its own download.
			if (AppState.downloadingEpisodeIndex < 0 || AppState.downloadingEpisodeIndex == episodeIndex) {

				// A tap from another row while the slot is held falls through and does nothing.
				// For example, while row 2 downloads, a tap on row 5 is ignored.
				AppState.downloadingEpisodeIndex = episodeIndex;
				if (!downloading) {
					thumbnail.setImageResource(R.drawable.ic_stop);
					downloading = true;
					AppState.downloadingEpisodeIndex = episodeIndex;

					// Passes the video URL, a name made from the hashMd5 of that URL, and a
					// receiver whose Handler is created on the calling main thread, so progress
					// callbacks can touch the views.
					downloadIntent.putExtra("url", episode.getVideoUrl());
					downloadIntent.putExtra("name",
							AppState.hashMd5(episode.getVideoUrl()));
					downloadIntent.putExtra("receiver", new DownloadReceiver(
							new Handler()));
					AppState.getMainActivity().startService(downloadIntent);
					thumbnail.setVisibility(View.GONE);
					percentageView.setVisibility(View.VISIBLE);
				} else {
					// Stopping frees the slot, restores the play icon and stops the service with
					// the same intent.
					downloading = false;
					AppState.downloadingEpisodeIndex = -1;
					thumbnail.setImageResource(R.drawable.ic_play);
					thumbnail.setVisibility(View.VISIBLE);
					percentageView.setVisibility(View.GONE);
					AppState.getMainActivity().stopService(downloadIntent);
				}

			}

			break;
		}
		if (favoriteDb != null) {
			favoriteDb.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.episode_download_item, container,
				false);
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.launcher)
				.showImageOnLoading(R.drawable.launcher)
				.showImageForEmptyUri(R.drawable.launcher).cacheOnDisk(true)
				.cacheInMemory(true).build();
		bindViews(rootView);
		setupHandler();
		showDownloadingState();
		bindEpisode(episode);

		return rootView;
	}

	/**
	 * Receives DownloadService results on the handler passed in and updates this row's views.
	 */
	private class DownloadReceiver extends ResultReceiver {

		public DownloadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// progress report sent by DownloadService
			if (resultCode == DownloadService.UPDATE_PROGRESS) {

				// Reads the percentage and, for the final report, the local file location.
				int progress = resultData.getInt("progress");
				String location = resultData.getString("location");

				progressBar.setProgress(progress);
				percentageView.setText(progress + "%");
				// At 100%, the location and status "1" are saved and the downloaded list is
				// reloaded. If any of those steps throws, including a missing static adapter or
				// instance, the status is reset to "0" and the location to the string "null".
				if (progress == 100) {
					try {
						OfflineVideoStore.getInstance().updateLocalLocation(
								episode.getVideoUrl(), location);
						OfflineVideoStore.getInstance().updateDownloadStatus(
								episode.getVideoUrl(), "1");
						DownloadedEpisodesFragment.adapter.episodes = DownloadedEpisodesFragment.adapter.filteredEpisodes = OfflineVideoStore
								.getInstance().getDownloadedEpisodes();
						DownloadedEpisodesFragment.adapter
								.notifyDataSetChanged();
						DownloadedEpisodesFragment.instance.refresh();
					} catch (Exception e) {
						try {
							OfflineVideoStore.getInstance().updateDownloadStatus(
									episode.getVideoUrl(), "0");
							OfflineVideoStore.getInstance().updateLocalLocation(
									episode.getVideoUrl(), "null");
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						e.printStackTrace();
					}
					// Frees the shared slot so another row can start, hides the bar and reloads
					// the pending list.
					AppState.downloadingEpisodeIndex = -1;
					progressBar.setVisibility(View.GONE);
					DownloadingEpisodesFragment.adapter.episodes = DownloadingEpisodesFragment.adapter.filteredEpisodes = OfflineVideoStore
							.getInstance().getPendingEpisodes();
					DownloadingEpisodesFragment.adapter.notifyDataSetChanged();
					DownloadingEpisodesFragment.instance.refresh();

				}

			}
		}

	}
}
