/*
 * Runs at most one ad-free offer load at a time, guarded by an AppState flag keyed on the class
 * name. onStartCommand captures the main activity in a weak reference, stores the "tag" extra, and
 * starts a worker thread only while the flag is clear. The run method sets the flag and looks up
 * the file named at mainlist.<tag>.file in the remote config. It then fetches and parses that
 * file, refreshes the screen if the activity is still live, clears the flag and stops the service.
 * onDestroy also clears the flag, so a stopped service cannot leave it set.
 */
package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.fragments.AdFreeFragment;
import com.selrilix.anime.network.ProductParser;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Background service that loads the ad-free offers named by the "tag" extra into
 * AppState.animeEntries, then asks AdFreeFragment to refresh its list.
 */
public class ADFreeMarketService extends Service implements Runnable {

    FragmentActivity activity = null;
    String requestTag;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        AppState.clearFlag(serviceName);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activity = AppState.getMainActivity();
        requestTag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<Activity>(activity);
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        // The flag is checked again on the worker thread, so a thread that starts after another
        // run has set the flag skips the load and only stops the service.
        if (!AppState.isFlagged(this.serviceName)) {
            try {
                AppState.markFlag(this.serviceName);
                JSONObject configuration = RemoteConfig.getConfig();
                JSONObject jsonObject = RemoteConfig.fetchJson(configuration.getJSONObject("mainlist")
                        .getJSONObject(requestTag).getString("file"));
                // Status is compared as a string, ignoring case, so "TRUE" also passes. Any other
                // value leaves animeEntries unchanged, and a missing key throws into the catch
                // below.
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    AppState.animeEntries = ProductParser.parseCoinProducts(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The refresh runs even after a failed load, so the fragment redraws from whatever
            // animeEntries already held.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && AdFreeFragment.instance != null) {
                AdFreeFragment.instance.refreshList();
            }
            AppState.clearFlag(this.serviceName);
        }
        this.stopSelf();
    }

}
