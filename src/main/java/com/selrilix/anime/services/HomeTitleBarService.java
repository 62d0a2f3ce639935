/*
 * Fetches the "mainlist" JSON for a tag on a background thread and checks its "status" and "data"
 * fields without storing any result. Its only visible effect is an error dialog on the main
 * activity when the response cannot be read. onStartCommand captures the activity and the "tag"
 * extra and starts run. An AppState flag keyed by the class name lets one run work at a time and
 * is cleared at the end of run and in onDestroy.
 */
package com.selrilix.anime.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.R;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.DialogHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class HomeTitleBarService extends Service implements Runnable {

    FragmentActivity activity;
    String requestTag;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;
    String message;
    Throwable error;
    private static HomeTitleBarService instance = null;

    /**
     * Only the "file" URL is read and fetched. Every exception, network ones included, is
     * swallowed and becomes a null return, so fetch failures show no dialog.
     */
    public JSONObject loadMainListJson(String tag) {

        try {
            JSONObject configuration = RemoteConfig.getConfig();
            if (configuration != null) {
                String fileUrl = configuration.getJSONObject("mainlist").getJSONObject(tag).getString("file");
                return RemoteConfig.fetchJson(fileUrl);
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
        // Set before the thread starts; these are the values run uses.
        activity = AppState.getMainActivity();
        // Throws when the intent has no extras.
        requestTag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<Activity>(activity);
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    @SuppressLint("SetTextI18n") @Override
    public void run() {
        // Rechecked on the worker and then marked, so a second start during the fetch does not
        // begin another.
        if (!AppState.isFlagged(this.serviceName)) {
            try {
                AppState.markFlag(this.serviceName);
                JSONObject jsonObject = loadMainListJson(requestTag);
                if (jsonObject != null) {
                    // A true status with a readable "data" object changes nothing. A missing or
                    // non-object "data" throws into the catch and becomes an error dialog.
                    if (jsonObject.getBoolean("status")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data == null) {
                            message = jsonObject.getString("data");
                        }
                    } else {
                        // A false status only records "data" as text in message.
                        message = jsonObject.getString("data");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }

            // The dialog shows only while the captured activity is still referenced and not
            // finishing.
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
                }

            }
            // Cleared here and in onDestroy, so either path frees the next start.
            AppState.clearFlag(this.serviceName);
        }

        this.stopSelf();

    }

}
