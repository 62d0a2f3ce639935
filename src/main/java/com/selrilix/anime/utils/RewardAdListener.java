/*
 * Handles AdColony interstitial and reward callbacks. A filled request is shown at once, and a
 * granted reward records the current episode as a purchase in OfflineVideoStore and shows a toast.
 * An unfilled request falls back to an incentivized ad played through AppState.adProvider with a
 * Vungle AdConfig. AppState.currentEpisode must be set before a reward arrives, and
 * AppState.userEmail is read for the fallback.
 */
package com.selrilix.anime.utils;

import android.widget.Toast;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.state.AppState;
import com.vungle.publisher.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdListener  extends AdColonyInterstitialListener implements AdColonyRewardListener {
    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        ad.show();
    }

    @Override
    public void onReward(AdColonyReward reward) {
        // The episode's video URL fills both the first and fifth arguments, and the current time
        // in milliseconds, as text, fills the last.
        OfflineVideoStore.getInstance().insertPurchase(AppState.currentEpisode.getVideoUrl(), AppState.currentEpisode.getTitle(),
                "0", "no@no.com", AppState.currentEpisode.getVideoUrl(), String.valueOf(System.currentTimeMillis()));

        Toast.makeText(AppState.getAppContext(), "Success", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestNotFilled(AdColonyZone failure) {
            // Play the next ad
        Toast.makeText(AppState.getAppContext(), "Switching to next ad network", Toast.LENGTH_SHORT).show();
        AdConfig config = new AdConfig();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", AppState.userEmail);
            // The current time in milliseconds makes each encoded user id differ from one fallback
            // request to the next.
            jsonObject.put("key", System.currentTimeMillis());
        } catch (JSONException e) {
            // On a JSON failure the trace is printed and the ad still plays, carrying whatever
            // fields were put before the failure.
            e.printStackTrace();
        }

        config.setIncentivized(true);
        config.setIncentivizedCancelDialogBodyText("Closing this video early will prevent you from downloading video. Are you sure?");
        config.setIncentivizedCancelDialogTitle("Cancel download?");
        config.setIncentivizedCancelDialogCloseButtonText("Dont download");
        config.setIncentivizedCancelDialogKeepWatchingButtonText("Download");

        // RequestEncoder turns the email-and-time JSON into the string sent as the incentivized
        // user id.
        config.setIncentivizedUserId(RequestEncoder.buildEncodedRequest(jsonObject));
        AppState.adProvider.playAd(config);
    }
}
