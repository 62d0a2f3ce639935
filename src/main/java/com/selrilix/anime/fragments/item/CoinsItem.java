/*
 * A fragment that shows one PlaybackRecord in the buy_coins_item layout. The title is the record's
 * anime id followed by "*". The offer line shows the episode title when it is present. A tap on
 * the thumbnail is forwarded to the root view.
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

import com.selrilix.anime.R;
import com.selrilix.anime.bean.PlaybackRecord;

@SuppressLint("ValidFragment")
public class CoinsItem extends Fragment implements View.OnClickListener {

	/**
	 * Set only by the constructor and bound once in onCreateView.
	 */
	private PlaybackRecord coinsItem;
	private ImageView thumbnail;
	
	private TextView titleView;
	private TextView offerView;


	View rootView;



	public CoinsItem(PlaybackRecord offer) {
		coinsItem = offer;
	}

	/**
	 * Blanks the offer text before binding, so a missing episode title leaves it empty instead of
	 * keeping the layout's text. Unlike bindItem, this does not check offerView for null.
	 */
	private void clearOffer() {
		offerView.setText("");
	}

	private void bindViews(View view) {
		thumbnail = (ImageView) view.findViewById(R.id.coins_thumbnail);
		
		titleView = (TextView) view.findViewById(R.id.coins_item_title);
		offerView = (TextView) view.findViewById(R.id.coins_offer_view);
	}

	private void bindItem(PlaybackRecord item) {
		if (thumbnail != null) {
			thumbnail.setOnClickListener(this);
		}
		

		if (titleView != null) {
			// An anime id of 42, for example, shows as "42*".
			titleView.setText(item.getAnimeId() + 
					"*");
		}

		if (offerView != null) {
			// A null or empty episode title leaves the text cleared by clearOffer.
			if (item.getEpisodeTitle()!= null && item.getEpisodeTitle().length() > 0) {
				offerView.setText(item.getEpisodeTitle());
			}
		}
	}

	/**
	 * Lets a host inflate the row directly through onCreateView without adding the fragment.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Only the thumbnail has this listener, and its tap runs the root view's own click
		// handling.
		case R.id.coins_thumbnail:
			
			rootView.performClick();
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.buy_coins_item, container,
				false);
		bindViews(rootView);
		clearOffer();
		bindItem(coinsItem);

		return rootView;
	}
}
