/*
 * Reports whether the device is online by asking the main activity's ConnectivityManager for its
 * active network, so AppState must already hold the main activity.
 */
package com.selrilix.anime.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrilix.anime.state.AppState;

public class NetworkUtils {

    /**
     * True when the device has a connected active network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppState.getMainActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline.
        return info != null && info.isConnected();
    }
}
