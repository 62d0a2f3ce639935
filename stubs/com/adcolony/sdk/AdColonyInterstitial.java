/*
 * Stand-in for AdColony's AdColonyInterstitial: show() shows it; it ends at once and, the zones
 * being rewarded, the reward listener gets the reward (posted to the main thread). An ad shows
 * once: later show() calls do nothing and answer false.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final String zoneId;
    private boolean shown;

    public AdColonyInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public synchronized boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        final AdColonyRewardListener listener = AdColony.rewardListener;
        if (listener != null) {
            AdColony.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReward(new AdColonyReward(zoneId, true));
                }
            });
        }
        return true;
    }
}
