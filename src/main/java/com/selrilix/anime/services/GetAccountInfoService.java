/*
 * Fetches the signed-in account on a worker thread while the class-name flag in AppState is clear.
 * fetchAccount builds a request holding version, package, the session token as "email" and the
 * device id. It encodes the request with RequestEncoder and appends it to
 * AppState.accountDetailsUrl. The run method copies the reply into AppState only when its boolean
 * status is true. The AppPreferences setters persist the ad-free values, and their return values
 * are what AppState stores. The flag is cleared and the service stopped whatever the outcome.
 */
package com.selrilix.anime.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AppPreferences;
import com.selrilix.anime.utils.RequestEncoder;

import org.json.JSONObject;

/**
 * Service that loads the signed-in account: its coins (AppState.deviceModel), its ad-free state and
 * expiry (AppState.autoPlay, AppState.requestTimeoutMs, also kept in AppPreferences), and marks
 * the payment backend reachable (AppState.loading).
 */
public class GetAccountInfoService extends Service implements Runnable {

    String serviceName = getClass().getName();

    /**
     * Returns null when there is no session token or the request throws.
     */
    public JSONObject fetchAccount() {
        JSONObject json = null;
        if (AppState.getSessionToken() != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("version", "1.2");
                jsonObject.put("package", "com.selrilix.anime");
                jsonObject.put("email", AppState.getSessionToken());
                jsonObject.put("device_id", AppState.getDeviceId());
                json = RemoteConfig.fetchJson(AppState.accountDetailsUrl
                        + RequestEncoder.buildEncodedRequest(jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        if (!AppState.isFlagged(this.serviceName)) {
            AppState.markFlag(this.serviceName);
            JSONObject jsonObject = fetchAccount();
            try {
                if (jsonObject != null && jsonObject.getBoolean("status")) {
                    // The fields are read in order, so a missing key makes any earlier assignments
                    // stick while the later ones, including loading, are skipped.
                    AppState.deviceModel = jsonObject.getString("coins");
                    AppState.autoPlay = AppPreferences.setPaidAdFree(jsonObject.getBoolean("adfree"));
                    AppState.requestTimeoutMs = AppPreferences.setPaidAdFreeDate(jsonObject.getLong("expiry"));
                    // This is set last, so it becomes true only when every field above was read
                    // without an exception.
                    AppState.loading = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppState.clearFlag(this.serviceName);
        }
        this.stopSelf();
    }

}
