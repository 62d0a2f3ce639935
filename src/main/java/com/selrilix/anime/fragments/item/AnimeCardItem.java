/*
 * A fragment that shows one anime as a card. onCreateView works out the favorites key, inflates
 * the card, binds its views, caches the two favorite-icon bitmaps, and then fills the card from
 * the anime. The thumbnail loads from the network only in broadcast mode 1. The subtitle comes
 * from the latest episode, the tags or the status. Tapping the favorite icon toggles a database
 * entry, starts an add or remove service, and refreshes every static list adapter that exists.
 * State shared with the rest of the app goes through static AppState fields.
 */
package com.selrilix.anime.fragments.item;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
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
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeListFragment;
import com.selrilix.anime.fragments.MyAccountFragment;
import com.selrilix.anime.fragments.home.HomeMostViewedFragment;
import com.selrilix.anime.fragments.home.LatestUpdateFragment;
import com.selrilix.anime.fragments.home.MyFavoriteListFragment;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.BitmapUtils;

/**
 * Suppresses the lint check that flags this fragment's constructor, which takes a parameter.
 */
@SuppressLint("ValidFragment")
public class AnimeCardItem extends Fragment implements View.OnClickListener {

	/**
	 * Set only by the constructor and read by every bind and click.
	 */
	private AnimeProduct anime;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private ImageView thumbnail;
	private ImageView favoriteIcon;
	private TextView titleView;
	private AnimeDatabaseHelper favoriteDb;
	/**
	 * The hashMd5 of the anime's location, computed in onCreateView before bindAnime, and used as
	 * the key for every favorites lookup and change.
	 */
	private String animeKey;
	/**
	 * Runs only while AppState.placeholderBitmap is null, so the bitmaps are captured once per
	 * process. It takes the layout's favorite drawable as defaultBitmap and derives
	 * placeholderBitmap from it. It must run after bindViews, because it reads favoriteIcon, and
	 * before bindAnime, which shows one of the two bitmaps. The layout drawable must be a
	 * BitmapDrawable for the cast.
	 */
	private void cacheFavoriteBitmaps() {
		if (AppState.placeholderBitmap == null) {
			AppState.defaultBitmap = ((BitmapDrawable) favoriteIcon
					.getDrawable()).getBitmap();
			AppState.placeholderBitmap = BitmapUtils
					.createPlaceholder(AppState.defaultBitmap);
		}
	}
	/**
	 * Thumbnail taps are forwarded here with performClick, so the root view's own click handling
	 * runs.
	 */
	View rootView;

	private TextView episodeView;

	public AnimeCardItem(AnimeProduct pr) {
		anime = pr;

	}

	/**
	 * Any of these lookups may return null, and bindAnime checks each view before using it. The
	 * database helper opened here is closed at the end of bindAnime. The shared ImageLoader is
	 * initialised with a default configuration on every bind.
	 */
	private void bindViews(View view) {
		thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		titleView = (TextView) view
				.findViewById(R.id.card_latest_item_title);
		episodeView = (TextView) view.findViewById(R.id.latest_episode);
		favoriteIcon = (ImageView) view
				.findViewById(R.id.card_item_favorite_icon);

		favoriteDb = new AnimeDatabaseHelper(AppState.getMainActivity());

		imageLoader.init(ImageLoaderConfiguration
				.createDefault(AppState.getMainActivity()));

	}

	private void bindAnime(AnimeProduct anime) {
		if (thumbnail != null) {

			// The remote image loads only when AppState.broadcastMode is 1; otherwise the layout
			// image stays.
			if (AppState.broadcastMode == 1) {
				imageLoader.displayImage(anime.getImageUrl(), thumbnail,
						displayOptions, AppState.getActivityCallback());
			}

			thumbnail.setOnClickListener(this);
		}

		if (titleView != null) {
			titleView.setText(anime.getTitle());
		}

		if (episodeView != null) {
			// The subtitle falls back in order: a non-empty latest episode, then tags joined with " / "
			// (["Action","Drama"] gives "Action / Drama"), then the status.
			if (anime.getLatestEpisode() != null && anime.getLatestEpisode().length() != 0) {
				episodeView.setText(anime.getLatestEpisode());
			} else if (anime.getTags() != null && anime.getTags().size() > 0) {

				boolean first = false;
				String tagList = "";
				for (String tag : anime.getTags()) {
					if (first) {
						tagList = tagList + " / ";
					} else {
						first = true;
					}
					tagList = tagList + tag;
				}

				episodeView.setText(tagList);
			}

			else {
				episodeView.setText(anime.getStatus());
			}
		}

		// The favorite state is read under animeKey. A favorite shows the layout's own bitmap, and
		// anything else shows the derived placeholder.
		if (favoriteIcon != null) {


			// Creates a helper only if none was opened in bindViews.
			if (favoriteDb == null) {
				favoriteDb = new AnimeDatabaseHelper(
						AppState.getMainActivity());
			}

			if (favoriteDb.isFavorite(animeKey)) 
			 {

				favoriteIcon.setImageBitmap(AppState.defaultBitmap);

			} else {
				favoriteIcon
						.setImageBitmap(AppState.placeholderBitmap);
			}

			favoriteIcon.setOnClickListener(this);
		}

		// Closes the helper after binding, so onClick has to open its own.
		if (favoriteDb != null) {
			favoriteDb.close();
		}
	}

	/**
	 * Lets a host build the card outside the fragment manager by calling onCreateView directly
	 * with its own inflater and container.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Opens a fresh helper, because the one from binding was closed in bindAnime.
		favoriteDb = new AnimeDatabaseHelper(AppState.getMainActivity());
		switch (view.getId()) {

		case R.id.thumbnail:
			rootView.performClick();
			break;
		case R.id.card_item_favorite_icon:


			// Toggles the favorite. Removing it also stores the location without "/Anime/" for the
			// remove service, so "/Anime/abc" becomes "abc" (replace strips every occurrence).
			if (favoriteDb.isFavorite(animeKey)) {
				favoriteDb.removeFavorite(animeKey);
				AppState.setFavoriteToRemove(anime.getLocation().replace("/Anime/",""));
				MyAccountFragment.startRemoveFromFavoritesService();
			} else {
				favoriteDb.addFavorite(animeKey);
				MyAccountFragment.startAddToFavoritesService();
			}

			// Each static adapter is refreshed only if its list has been created, so every visible
			// card rebinds with the new icon.
			if (HomeMostViewedFragment.adapter != null) {
				HomeMostViewedFragment.adapter.notifyDataSetChanged();
			}

			if (LatestUpdateFragment.adapter != null) {
				LatestUpdateFragment.adapter.notifyDataSetChanged();
			}

			if (MyFavoriteListFragment.adapter != null) {
				MyFavoriteListFragment.adapter.notifyDataSetChanged();
			}
	
			if (AnimeListFragment.listAdapter != null) {
				AnimeListFragment.listAdapter.notifyDataSetChanged();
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
		animeKey = AppState.hashMd5(anime.getLocation());
		rootView = inflater.inflate(R.layout.card_latest_item, container,
				false);
		// The launcher drawable is shown while loading, on failure and for an empty URI, and
		// images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.launcher)
				.showImageOnLoading(R.drawable.launcher)
				.showImageForEmptyUri(R.drawable.launcher).cacheOnDisk(true)
				.cacheInMemory(true).build();
		bindViews(rootView);
		cacheFavoriteBitmaps();
		bindAnime(anime);

		return rootView;
	}
}
