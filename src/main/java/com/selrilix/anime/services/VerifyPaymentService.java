/*
 * Sends a payment payload to the verification URL held in AppState.pendingMessage on a background
 * thread and copies the result fields into AppState. It then asks the main activity to reload the
 * account or shows an error dialog. onStartCommand takes the "data" extra and the main activity
 * and starts run. An AppState flag keyed by the class name, set in run and cleared in onDestroy,
 * keeps one verification running at a time.
 */
package com.selrilix.anime.services;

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

public class VerifyPaymentService extends Service implements Runnable {


    String payload;
    FragmentActivity fragment = null;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;
    String message;
    Throwable error;

    /**
     * The payload is appended to AppState.pendingMessage as is. An empty payload returns null with
     * no request. Any exception is stored in error before returning null, so a null payload, which
     * throws on equals inside the try, ends in the generic error dialog.
     */
    public JSONObject requestVerification(String data) {
        try {
            if (!data.equals("")) {
                return RemoteConfig.fetchJson(AppState.pendingMessage + data);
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
        AppState.clearFlag(serviceName);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fragment = AppState.getMainActivity();
        // A null intent keeps the previous payload, which is null on a new instance.
        if (intent != null)
            payload = intent.getExtras().getString("data");
        activityRef = new WeakReference<Activity>((Activity) fragment);
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        // The base start mode can restart the service with a null intent, the case the check above
        // handles.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        if (!AppState.isFlagged(this.serviceName)) {
            try {
                AppState.markFlag(this.serviceName);
                JSONObject jsonObject = requestVerification(payload);
                // status must read as the string "1", compared case-insensitively; anything else
                // leaves the AppState fields untouched.
                if (jsonObject != null
                        && jsonObject.getString("status").equalsIgnoreCase("1")) {

                    AppState.deviceModel = jsonObject.getString("coins");
                    // premiumUser becomes true only for a "state" of exactly "1".
                    AppState.premiumUser = jsonObject.getString("state").equals("1");
                    AppState.currentEpisodeId = jsonObject.getString("recipt_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }

            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {

                // Any stored error, from the request or from reading the fields, shows a dialog
                // instead of reloading.
                if (error != null) {
                    if (error instanceof IOException) {
                        message = fragment.getResources().getString(R.string.time_out);
                        DialogHelper.showDialog(fragment, message, true, false);
                    } else {
                        message = fragment.getResources().getString(R.string.error_occured);
                        DialogHelper.showDialog(fragment, message, true, false);
                    }
                } else {
                    // Also reached after a rejected or empty verification, so the account reloads
                    // after any run that raised no exception while the activity is alive.
                    AppState.getMainActivity().requestAccountReload();
                }

            }
        }


        this.stopSelf();
    }

}
