/*
 * Reads the cached "mainlist" feed for a tag on a background thread and parses its "data" object
 * by location into AppState.topProducts. It then refreshes HomeMostViewedFragment, or shows an
 * error dialog. loadMainListJson hands the configured file, tag and md5 to
 * RemoteConfig.loadCachedJson and returns what it gives back, with no separate fetch.
 * onStartCommand captures the main activity and the "tag" extra and starts run. An AppState flag
 * keyed by the class name keeps a single run working and is cleared at the end of run and in
 * onDestroy.
 */
package com.selrilix.anime.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.R;
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.network.ProductParser;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.fragments.home.HomeMostViewedFragment;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.DialogHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class HomeMostViewedService extends Service implements Runnable {

    FragmentActivity activity = null;
    String requestTag;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;
    String message;
    Throwable error;

    /**
     * Returns null when the configuration is null or any lookup or load throws. The exception is
     * dropped, so it never reaches error and shows no dialog.
     */
    public JSONObject loadMainListJson(String tag) {
        try {
            JSONObject configuration = RemoteConfig.getConfig();
            if (configuration != null) {
                String fileUrl = configuration.getJSONObject("mainlist").getJSONObject(tag).getString("file");
                String md5 = configuration.getJSONObject("mainlist").getJSONObject(tag).getString("md5");
                JSONObject cache = RemoteConfig.loadCachedJson(fileUrl, tag, md5);
                return cache;
            }
        } catch (Exception ignored) {
        }
        return null;
    }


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
        // Captured on the main thread before Thread.start, so the worker reads them as set here.
        activity = AppState.getMainActivity();
        // Throws when the intent carries no extras.
        requestTag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<Activity>(activity);
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    @SuppressLint("SetTextI18n") @Override
    public void run() {
        // Rechecked on the worker thread; the flag set next blocks later starts until this run
        // clears it.
        if (!AppState.isFlagged(this.serviceName)) {
            try {
                AppState.markFlag(this.serviceName);
                JSONObject jsonObject = loadMainListJson(requestTag);
                if (jsonObject != null) {
                    // A false status keeps the previous topProducts and stores "data" as text in
                    // message.
                    if (jsonObject.getBoolean("status")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            // The parsed list replaces the one other code reads from
                            // AppState.topProducts.
                            AppState.topProducts = ProductParser
                                    .parseAnimeProductsByLocation(data);
                        } else {
                            message = jsonObject.getString("data");
                        }
                    } else {
                        message = jsonObject.getString("data");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }

            // Read back after parsing: on success this is the new list, on failure the previous
            // one.
            ArrayList<AnimeProduct> products = AppState.topProducts;
            // Dialogs and the refresh need the captured activity still referenced and not
            // finishing; otherwise only AppState changes.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                if (error != null) {
                    // An IOException picks the time-out string, and every other exception the
                    // generic error string.
                    if (error instanceof IOException) {
                        message = activity.getResources().getString(R.string.time_out);
                        DialogHelper.showDialog(activity, message, true, false);
                    } else {
                        message = activity.getResources().getString(R.string.error_occured);
                        DialogHelper.showDialog(activity, message, true, false);
                    }
                } else {
                    AppState.topProducts = products;
                    if (products != null && AppState.topProducts != null
                            && AppState.topProducts.size() != 0) {
                    }

                    // Called on this worker thread, also after a false status, so the fragment
                    // redraws from whatever topProducts now holds.
                    HomeMostViewedFragment.instance.refresh();
                }

            }
            // Releases the flag for the next start; onDestroy repeats this if the service is torn
            // down early.
            AppState.clearFlag(this.serviceName);
        }

        // Stops the service whether or not this run did any work.
        this.stopSelf();

    }

}
