/*
 * Stand-in for AdColony's AdColony: configure with an app id and zones, set the reward listener,
 * request interstitials. Shows nothing: a request for a configured zone is filled. Listeners are
 * told on the main thread, posted.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdColony {

    private static final Set<String> zones = Collections.synchronizedSet(new HashSet<String>());
    private static volatile boolean configured;
    static volatile AdColonyRewardListener rewardListener;

    /** Configures with appId and its zones; false when activity or appId is missing. */
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        if (activity == null || appId == null || appId.isEmpty()) {
            return false;
        }
        if (zoneIds != null) {
            zones.addAll(Arrays.asList(zoneIds));
        }
        configured = true;
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /** Requests an interstitial for zoneId; true when it is filled. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        final boolean filled = configured && zones.contains(zoneId);
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (filled) {
                        listener.onRequestFilled(new AdColonyInterstitial(zoneId));
                    } else {
                        listener.onRequestNotFilled(new AdColonyZone(zoneId));
                    }
                }
            });
        }
        return filled;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
