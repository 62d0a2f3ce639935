/*
 * Fetches the market "mainlist" JSON for a tag on a background thread. It parses the whole
 * response with ProductParser.parseInAppProducts into AppState.playbackRecords, then either
 * refreshes MarketFragment or shows an error dialog. onStartCommand captures the main activity and
 * the "tag" extra and starts run. An AppState flag keyed by the class name, set in run and cleared
 * in onDestroy, blocks overlapping loads.
 */
package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.R;
import com.selrilix.anime.network.ProductParser;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.fragments.MarketFragment;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.DialogHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MarketListService extends Service implements Runnable {

    FragmentActivity activity = null;
    String requestTag;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;
    String message;
    Throwable error;

    /**
     * Reads only "file" for the tag and fetches it. An exception here is stored in error, so a
     * failed fetch reaches the dialog logic in run.
     */
    public JSONObject loadMainListJson(String tag) {
        try {
            JSONObject configuration = RemoteConfig.getConfig();
            if (configuration != null) {
                String fileUrl = configuration.getJSONObject("mainlist").getJSONObject(tag).getString("file");

                return RemoteConfig.fetchJson(fileUrl);

            }

        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The only place this service clears its flag, since run does not; it follows the stopSelf
        // at the end of run.
        AppState.clearFlag(serviceName);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activity = AppState.getMainActivity();
        requestTag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<Activity>(activity);
        // No thread while the flag is set, which lasts from markFlag in run until onDestroy.
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void run() {

        if (!AppState.isFlagged(this.serviceName)) {
            try {
                AppState.markFlag(this.serviceName);
                {
                    JSONObject jsonObject = loadMainListJson(requestTag);
                    // status is compared as the case-insensitive string "true". Any other value
                    // leaves playbackRecords unchanged and, with no error set, still refreshes the
                    // list.
                    if (jsonObject != null
                            && jsonObject.getString("status").equalsIgnoreCase(
                            "true")) {
                        // The full response, not a "data" member, is handed to the parser.
                        AppState.playbackRecords = ProductParser
                                .parseInAppProducts(jsonObject);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
            // UI steps need the captured activity still referenced and not finishing.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                if (error != null) {
                    // An IOException shows the time-out text, and any other exception the generic
                    // error text.
                    if (error instanceof IOException) {
                        message = activity.getResources().getString(R.string.time_out);
                        DialogHelper.showDialog(activity, message, true, false);
                    } else {
                        message = activity.getResources().getString(R.string.error_occured);
                        DialogHelper.showDialog(activity, message, true, false);
                    }
                } else {
                    // Runs on this worker thread after parsing, so the fragment reads the updated
                    // playbackRecords.
                    MarketFragment.instance.refreshList();
                }

            }
        }

        // Ends the service, after which onDestroy clears the flag.
        this.stopSelf();
    }

}
