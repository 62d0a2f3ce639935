/*
 * A fragment that shows one DownloadEntry as a coin offer in the buy_coins_item layout. It hides
 * the image and shows a text badge built from the entry's image URL field. The title comes from
 * the episode URL field plus "\nCoins", and the offer line comes from the local path. Taps on the
 * badge and the buy button go to the root view.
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
import com.selrilix.anime.bean.DownloadEntry;

@SuppressLint("ValidFragment")
public class CoinsOfferItem extends Fragment implements View.OnClickListener {

	/**
	 * Set only by the constructor and read by bindOffer.
	 */
	private DownloadEntry coinsOffer;
	private ImageView thumbnail;
	private TextView thumbnailText;
	private ImageView buyButton;
	private TextView titleView;
	private TextView offerView;


	View rootView;



	public CoinsOfferItem(DownloadEntry offer) {
		coinsOffer = offer;
	}

	/**
	 * Empties the offer text so that an entry without a local path shows nothing. It must run
	 * after bindViews, because offerView is not checked for null here.
	 */
	private void clearOffer() {
		offerView.setText("");
	}

	private void bindViews(View view) {
		thumbnail = (ImageView) view.findViewById(R.id.coins_thumbnail);
		thumbnailText = (TextView) view.findViewById(R.id.coins_thumbnail_text);
		buyButton = (ImageView) view.findViewById(R.id.buy_coins_button);
		titleView = (TextView) view.findViewById(R.id.coins_item_title);
		offerView = (TextView) view.findViewById(R.id.coins_offer_view);
	}

	private void bindOffer(DownloadEntry offer) {
		if (thumbnail != null) {
			// The image is hidden, but it still gets the click listener.
			thumbnail.setVisibility(View.GONE);
			thumbnail.setOnClickListener(this);
		}
		
		if (thumbnailText != null) {
			thumbnailText.setVisibility(View.VISIBLE);
			// A value of "30", for example, shows as "30 Days" with "AdFree" on the next line.
			thumbnailText.setText(offer.getImageUrl() + " Days\nAdFree");
			thumbnailText.setOnClickListener(this);
		}	
		
		if (buyButton != null) {
			buyButton.setImageResource(R.drawable.ic_buy_now);
			buyButton.setOnClickListener(this);
		}
		if (titleView != null) {
			// A value of "100", for example, shows "100" with "Coins" below it.
			titleView.setText(offer.getEpisodeUrl() + 
					"\nCoins");
		}

		if (offerView != null) {
			// A null or empty local path leaves the line cleared.
			if (offer.getLocalPath()!= null && offer.getLocalPath().length() > 0) {
				offerView.setText(offer.getLocalPath());
			}
		}
	}

	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Taps on these views are forwarded to rootView.performClick, so the row's own click
		// handling decides the action.
		case R.id.coins_thumbnail_text:
		case R.id.buy_coins_button:
		case R.id.thumbnail:
			
			rootView.performClick();
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Uses the same layout as CoinsItem, but bindOffer swaps the image for text and sets the
		// buy-now icon.
		rootView = inflater.inflate(R.layout.buy_coins_item, container,
				false);
		bindViews(rootView);
		clearOffer();
		bindOffer(coinsOffer);

		return rootView;
	}
}
