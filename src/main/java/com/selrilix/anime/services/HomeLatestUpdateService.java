/*
 * Loads one "mainlist" JSON feed on a background thread and parses its "data" object into
 * AppState.latestProducts. It then refreshes LatestUpdateFragment, or shows an error dialog on the
 * main activity. onStartCommand reads the "tag" extra, captures the main activity and starts run
 * on a new thread, and run gets the feed through loadMainListJson. An AppState flag keyed by the
 * class name keeps one load in flight: onStartCommand skips the thread while it is set, run
 * rechecks and sets it, and both the end of run and onDestroy clear it.
 */
package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.R;
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.network.ProductParser;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.fragments.home.LatestUpdateFragment;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.DialogHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class HomeLatestUpdateService extends Service implements Runnable {

    /**
     * Main activity captured at start; resources and dialogs come from it, while activityRef
     * decides whether it is still usable.
     */
    FragmentActivity activity = null;
    String requestTag;
    /**
     * Key for the shared AppState flag, giving this service class its own key.
     */
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;
    String message;
    /**
     * Set by the catch in run; a non-null value turns the finish into an error dialog instead of a
     * refresh.
     */
    Throwable error;

    /**
     * Looks up "mainlist" → tag → "file" and "md5" in the remote configuration. Returns null when
     * the configuration is null, an entry is missing or anything else throws, since every
     * exception is swallowed here.
     */
    public JSONObject loadMainListJson(String tag) {
        JSONObject json = null;
        try {
            JSONObject configuration = RemoteConfig.getConfig();
            if (configuration != null) {
                String fileUrl = configuration.getJSONObject("mainlist").getJSONObject(tag).getString("file");
                String md5 = configuration.getJSONObject("mainlist").getJSONObject(tag).getString("md5");
                // The cached copy is returned if fetching fails.
                json = RemoteConfig.loadCachedJson(fileUrl, tag, md5);

                // Whatever fetchJson returns replaces the cached value, even a null.
                json = RemoteConfig.fetchJson(fileUrl);
            }
        } catch (Exception ignored) {
        }
        return json;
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
        // Set on the main thread before Thread.start, so the worker sees these values.
        activity = AppState.getMainActivity();
        // Throws if the intent carries no extras; the tag selects the entry under "mainlist" in
        // the configuration.
        requestTag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<Activity>(activity);
        // No new thread while a load is marked as running; run checks again because the flag can
        // change before the thread gets going.
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        // START_NOT_STICKY: a killed service is not recreated without a new start intent.
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        if (!AppState.isFlagged(this.serviceName)) {
            try {
                // Marked before the network work, so starts that arrive during the load are
                // skipped.
                AppState.markFlag(this.serviceName);
                JSONObject jsonObject = loadMainListJson(requestTag);
                if (jsonObject != null) {
                    // getBoolean throws when "status" is missing or cannot be read as a boolean,
                    // which the catch records as a non-IO error.
                    if (jsonObject.getBoolean("status")) {
                        // Throws when "data" is absent or not an object; that failure is recorded
                        // in error.
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            AppState.latestProducts = ProductParser
                                    .parseAnimeProducts(data);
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

            ArrayList<AnimeProduct> products = AppState.latestProducts;
            // UI work happens only while the captured activity is still referenced and not
            // finishing; otherwise the result is only kept in AppState.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                if (error != null) {
                    // An IOException selects the time-out text, and any other exception selects
                    // the generic error text.
                    if (error instanceof IOException) {
                        message = activity.getResources().getString(R.string.time_out);
                        DialogHelper.showDialog(activity, message, true, false);
                    } else {
                        message = activity.getResources().getString(R.string.error_occured);
                        DialogHelper.showDialog(activity, message, true, false);
                    }
                } else {
                    AppState.latestProducts = products;
                    if (products != null && AppState.latestProducts != null
                            && AppState.latestProducts.size() != 0) {
                    }
                    // Refresh only when a fragment instance is registered; otherwise the list is
                    // only stored in AppState.
                    if (LatestUpdateFragment.instance != null) {
                        LatestUpdateFragment.instance.refresh();
                    }
                }

            }
            // Frees the flag for the next start; onDestroy clears it too in case the service is
            // destroyed first.
            AppState.clearFlag(this.serviceName);
        }

        // Runs even when run skipped the load, so each started thread ends by stopping the
        // service.
        this.stopSelf();

    }

}
