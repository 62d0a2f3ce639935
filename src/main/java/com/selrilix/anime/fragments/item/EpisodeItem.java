/*
 * A fragment that shows one episode as a row. The thumbnail icon depends on whether an offline
 * file exists and on AppState.broadcastMode. A watched record turns the title green and shows an
 * icon. A "coming soon" label appears for episodes that have no location. A thumbnail tap either
 * goes to the row, or, in broadcast mode 1 with no local file, starts a download-price request
 * through the main activity. The database helper is opened in bindViews and closed at the end of
 * bindEpisode, and onClick opens and closes its own.
 */
package com.selrilix.anime.fragments.item;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrilix.anime.R;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.state.AppState;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EpisodeItem extends Fragment implements View.OnClickListener {

	/**
	 * Set only by the constructor.
	 */
	private EpisodeProduct episode;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private ImageView thumbnail;

	private ImageView watchedIcon;
	private TextView comingSoonView;
	private AnimeDatabaseHelper favoriteDb;
	private String episodeKey;

	View rootView;



	private TextView titleView;



	public EpisodeItem(EpisodeProduct ep) {
		episode = ep;

	}

	private void clearState() {
	}

	/**
	 * Also opens the database helper that bindEpisode closes, and initialises the shared
	 * ImageLoader with a default configuration.
	 */
	private void bindViews(View view) {
		thumbnail = (ImageView) view.findViewById(R.id.episode_thumbnail);
		titleView = (TextView) view.findViewById(R.id.anime_title);
		watchedIcon = (ImageView) view
				.findViewById(R.id.watched_icon);
		
		comingSoonView = (TextView) view
				.findViewById(R.id.coming_soon_highlight);
		
		favoriteDb = new AnimeDatabaseHelper(AppState.getMainActivity());

		imageLoader.init(ImageLoaderConfiguration
				.createDefault(AppState.getMainActivity()));

	}

	private void bindEpisode(EpisodeProduct episode) {
		if (thumbnail != null) {


			// A local file selects the launcher image; no file with broadcastMode 1 selects the
			// download icon. broadcastMode 0 then forces the launcher, overriding either choice.
			if (OfflineVideoStore.getInstance().getAccessFile(episode.getVideoUrl()) != null)  {
				thumbnail.setImageResource(R.drawable.launcher);
			} else {
				if (AppState.broadcastMode == 1) {
					thumbnail.setImageResource(R.drawable.ic_download);
					
					

				}	
			}
			
			if (AppState.broadcastMode == 0) {
				thumbnail.setImageResource(R.drawable.launcher); 
			}

				
			
			
			thumbnail.setOnClickListener(this);
		}
		
		if (titleView != null) {
			titleView.setText(episode.getTitle());
		}
		
		if (watchedIcon != null) {

			if (favoriteDb == null) {
				favoriteDb = new AnimeDatabaseHelper(
						AppState.getMainActivity());
			}

			// The lookup uses the static AnimeDetailFragment.currentAnimeKey and the episode
			// title, so the detail screen has to set that key before the rows bind. titleView is
			// used here without a null check.
			if (favoriteDb.findWatched(AnimeDetailFragment.currentAnimeKey,episode.getTitle()) != null)  {

				watchedIcon.setVisibility(View.VISIBLE);
				titleView.setTextColor(AppState.getMainActivity().getResources().getColor(R.color.watched_green));
			} else {
				watchedIcon
						.setVisibility(View.GONE);
			}

		}
		
	
		
		if (comingSoonView != null) {
			// "Coming soon" shows only when broadcastMode is 1, status is 1, and the location is null
			// or empty.
			if (AppState.broadcastMode == 1 && episode.getStatus() == 1) {
				String location = episode.getLocation();
				if (location == null || location.length() == 0) {
					comingSoonView.setVisibility(View.VISIBLE);
				} else {
					comingSoonView.setVisibility(View.GONE);
				}
				
				
			} else {
				comingSoonView.setVisibility(View.GONE);
			}
		}

		// Closes the helper after binding, so onClick has to open its own.
		if (favoriteDb != null) {
			favoriteDb.close();
		}
	}

	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Opens a fresh helper, because bindEpisode closed the earlier one.
		favoriteDb = new AnimeDatabaseHelper(AppState.getMainActivity());
		
		switch (view.getId()) {
		
		case R.id.episode_thumbnail:

			// Without a connection, the tap goes to the row and the download path is skipped.
			if (!AppState.isConnected()) {

				rootView.performClick();
				break;
			}
			
			// Playback is attempted only when broadcastMode is 1 and no local file exists; otherwise
			// the tap goes to rootView.
			if (AppState.broadcastMode == 1
					&& OfflineVideoStore.getInstance().getAccessFile(
							episode.getVideoUrl()) == null) {
				 JSONObject json = new JSONObject();
				// Records the tapped episode in AppState before any request is made.
				AppState.currentEpisode = episode;

				// The location must be non-empty and must not contain "google.com". Otherwise the
				// main activity shows its unavailable message.
				if (episode.getLocation().length() != 0 && !episode.getLocation().contains("google.com")) {

					// A failed put is only printed, so the price request still goes ahead.
					try {
						json.put("email", AppState.appVersionName);
						json.put("location", episode.getLocation());
						json.put("key", System.currentTimeMillis());
						json.put("device_id", AppState.getDeviceId());
						json.put("id", "");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					AppState.getMainActivity().requestDownloadPrice();
					
				} else {
					AppState.getMainActivity().showUnavailable();
					break;
				}

			} else {

				rootView.performClick();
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
		// The key is the hashMd5 of the episode's location, which must not be null here.
		episodeKey = AppState.hashMd5(episode.getLocation());
		rootView = inflater.inflate(R.layout.episode_item, container,
				false);
		// Uses the launcher drawable for the loading, failure and empty-URI states, with memory
		// and disk caching.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.launcher)
				.showImageOnLoading(R.drawable.launcher)
				.showImageForEmptyUri(R.drawable.launcher).cacheOnDisk(true)
				.cacheInMemory(true).build();

		bindViews(rootView);
		clearState();
		bindEpisode(episode);

		return rootView;
	}
}
