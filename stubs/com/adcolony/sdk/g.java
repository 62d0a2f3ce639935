/*
 * Stand-in for AdColony's AdColonyInterstitial: a() shows it; it ends at once and, the zones
 * being rewarded, the reward listener gets the reward (posted to the main thread). An ad shows
 * once: later a() calls do nothing and answer false.
 */
package com.adcolony.sdk;

public class g {

    private final String zoneId;
    private boolean shown;

    public g(String zoneId) {
        this.zoneId = zoneId;
    }

    public synchronized boolean a() {
        if (shown) {
            return false;
        }
        shown = true;
        final l listener = a.rewardListener;
        if (listener != null) {
            a.post(new Runnable() {
                @Override
                public void run() {
                    listener.a(new k(zoneId, true));
                }
            });
        }
        return true;
    }
}
