/*
 * Sends the local favourites to the account on a worker thread, one send at a time under an
 * AppState flag named after the class. sendFavorites works only when there is a session token. It
 * reads favourites from the database and builds a request holding version, package, the token and
 * the favourites list. It encodes the request with RequestEncoder and appends it to the
 * add-favourite URL. The run method ignores the reply, clears the flag and stops the service.
 */
package com.selrilix.anime.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.RequestEncoder;

import org.json.JSONObject;

/**
 * Service that sends the whole local favourites list (as getFavorites builds it in
 * AppState.favoriteLocations) to the signed-in account.
 */
public class AddToFavoritesService extends Service implements Runnable {

    String serviceName = getClass().getName();

    /**
     * Returns null when there is no session token or the request throws.
     */
    public JSONObject sendFavorites() {
        JSONObject json = null;
        if (AppState.getSessionToken() != null) {
            try {
                AnimeDatabaseHelper database = new AnimeDatabaseHelper(AppState.getMainActivity());
                // This call is made only for its effect on AppState.favoriteLocations, which the
                // request reads below; its return value is unused. The helper is closed before the
                // network call.
                database.getFavorites();
                database.close();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("version", "1.2");
                jsonObject.put("package", "com.selrilix.anime");
                // The "email" field carries the session token, not AppState.accountEmail.
                jsonObject.put("email", AppState.getSessionToken());
                jsonObject.put("favorites", AppState.favoriteLocations);
                json = RemoteConfig.fetchJson(AppState.getAddFavoriteUrl()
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
        // This returns the base Service default start mode, which depends on the target SDK,
        // rather than START_NOT_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        if (!AppState.isFlagged(this.serviceName)) {
            AppState.markFlag(this.serviceName);
            // A null result, from a missing token or a failed request, is dropped without being
            // reported.
            sendFavorites();
            AppState.clearFlag(this.serviceName);
        }
        this.stopSelf();
    }

}
