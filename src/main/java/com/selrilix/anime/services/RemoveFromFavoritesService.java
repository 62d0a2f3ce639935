/*
 * Asks the server to remove a favorite for the signed-in session on a background thread. It stores
 * the favorites list the server returns in AppState, then signals MyAccountFragment through its
 * handler. onStartCommand captures the main activity and starts run unless this class's AppState
 * flag is set; run itself neither sets nor clears that flag.
 */
package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.fragments.MyAccountFragment;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.RequestEncoder;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RemoveFromFavoritesService extends Service implements Runnable {

    private static String logTag = "RemoveFromFavs";
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;
    FragmentActivity activity = null;

    /**
     * Builds a JSON body with version, package, the session token under "email" and
     * AppState.getFavoriteToRemove() under "favorites". It encodes the body with RequestEncoder
     * and appends it to the remove-favorite URL. Returns null without a request when there is no
     * session token, or when encoding or fetching throws.
     */
    public JSONObject requestRemoval() {

        JSONObject json = null;

        if (AppState.getSessionToken() != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("version", "1.2");
                jsonObject.put("package", "com.selrilix.anime");
                jsonObject.put("email", AppState.getSessionToken());
                jsonObject.put("favorites", AppState.getFavoriteToRemove());

                String encodedPayload = RequestEncoder.buildEncodedRequest(jsonObject);

                json = RemoteConfig.fetchJson(AppState.getRemoveFavoriteUrl() + encodedPayload);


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
    public int onStartCommand(Intent intent, int flags, int startId) {

        activity = AppState.getMainActivity();
        activityRef = new WeakReference<Activity>(activity);
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        // Returns the base Service start mode rather than START_NOT_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        JSONObject jsonObject = requestRemoval();

        // A null or status-less response skips everything, including the handler message.
        if (jsonObject != null && jsonObject.has("status")) {

            try {
                // A false status keeps the stored favorites but still notifies the fragment below.
                if (jsonObject.getBoolean("status")) {

                    if (jsonObject.has("favorites")) {
                        // The server's "favorites" string replaces the remote favorites kept in
                        // AppState.
                        AppState.setRemoteFavorites(jsonObject.getString("favorites"));
                    } else {
                        Log.w(logTag, "Fav list info not found");
                    }
                }

                // The empty message only tells the fragment to update; it is posted from this
                // worker thread and handled on the handler's own thread.
                if (MyAccountFragment.handler != null) {
                    MyAccountFragment.handler.obtainMessage().sendToTarget();
                }

            } catch (Exception e) {
            }

        }
        this.stopSelf();
    }


}
