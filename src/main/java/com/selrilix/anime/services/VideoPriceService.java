/*
 * Looks up the price of one video on a background thread from the configured "video_price" URL and
 * stores it in AppState.downloadDirectory. When the lookup succeeds it sends an empty message to
 * MainActivity.downloadHandler, and failures show an error dialog on the main activity instead.
 * onStartCommand takes the "data" extra as the video id and starts run. An AppState flag keyed by
 * the class name keeps one lookup running and is cleared at the end of run and in onDestroy.
 */
package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.MainActivity;
import com.selrilix.anime.R;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.DialogHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class VideoPriceService extends Service implements Runnable {


    String videoId;
    FragmentActivity activity = null;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;
    String message;
    Throwable error;

    /**
     * Appends videoId to the configuration's "video_price" string. Returns null when the
     * configuration is null, and stores any exception in error before returning null.
     */
    public JSONObject fetchPrice() {

        JSONObject json = null;
        try {
            JSONObject configuration = RemoteConfig.getConfig();
            if (configuration != null) {
                json = RemoteConfig.fetchJson(configuration.getString("video_price") + videoId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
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

        activity = AppState.getMainActivity();
        // Throws when the intent has no extras; a missing "data" leaves videoId null, which is
        // appended as the text "null".
        videoId = intent.getExtras().getString("data");
        activityRef = new WeakReference<Activity>(activity);
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        if (!AppState.isFlagged(this.serviceName)) {
            // Starts false, so a null response or a failure before reading status never triggers
            // the handler.
            boolean status = false;
            try {
                AppState.markFlag(this.serviceName);
                JSONObject videoLinks = fetchPrice();
                if (videoLinks != null) {
                    status = videoLinks.getBoolean("status");
                    // Example: {"status":true,"price":"3"} stores "3", while {"status":false}
                    // stores an empty string.
                    if (status)
                        AppState.downloadDirectory = videoLinks.getString("price");
                    else
                        AppState.downloadDirectory = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }

            // The dialog or handler message happens only while the captured activity is still
            // referenced and not finishing.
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
                    // Only a true status sends the message; a false one ends quietly with
                    // downloadDirectory emptied.
                    if (status)
                        MainActivity.downloadHandler.obtainMessage().sendToTarget();
                }

            }
            // Cleared here and in onDestroy, so the next start can run.
            AppState.clearFlag(this.serviceName);
        }
        this.stopSelf();

    }

}
