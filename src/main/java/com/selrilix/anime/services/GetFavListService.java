/*
 * Pulls the account's favourites into the local database on a worker thread, one run at a time
 * under the class-name flag. fetchFavorites sends version, package and the session token as
 * "email", encoded by RequestEncoder, to the favourites-list URL. The run method walks the
 * returned favorites array and adds each hashed key that the database does not already hold, so
 * repeated runs create no duplicates. The favourites screen is refreshed only after a successful
 * fetch, and only while the activity is still alive.
 */
package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.home.MyFavoriteListFragment;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.RequestEncoder;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service that fetches the signed-in account's favourites, adds each to the local database under
 * the key the cards use (MD5 of "/Anime/" + name), then refreshes the favourites list.
 */
public class GetFavListService extends Service implements Runnable {

    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;
    FragmentActivity activity = null;

    /**
     * Returns null when there is no session token or the request throws.
     */
    public JSONObject fetchFavorites() {
        JSONObject json = null;
        if (AppState.getSessionToken() != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("version", "1.2");
                jsonObject.put("package", "com.selrilix.anime");
                jsonObject.put("email", AppState.getSessionToken());
                json = RemoteConfig.fetchJson(AppState.getFavoritesListUrl()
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
        activity = AppState.getMainActivity();
        activityRef = new WeakReference<Activity>(activity);
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        if (!AppState.isFlagged(this.serviceName)) {
            AppState.markFlag(this.serviceName);
            JSONObject jsonObject = fetchFavorites();
            try {
                if (jsonObject != null && jsonObject.getBoolean("status")) {
                    JSONArray favorites = jsonObject.getJSONArray("favorites");
                    // The local favourites now hold the account's: sign-out clears them.
                    AppState.setFavoritesSynced(true);
                    AnimeDatabaseHelper database = new AnimeDatabaseHelper(AppState.getMainActivity());
                    for (int i = 0; i < favorites.length(); i++) {
                        // Each name is hashed the same way the cards key their entries. For
                        // example, "Naruto" becomes the MD5 of "/Anime/Naruto", so a server entry
                        // and the same local entry produce one key.
                        String key = AppState.hashMd5("/Anime/" + favorites.getString(i));
                        // The merge only adds. Local favourites that are missing from the server
                        // list stay in the database.
                        if (!database.isFavorite(key)) {
                            database.addFavorite(key);
                        }
                    }
                    database.close();
                    // This check sits inside the success branch, so a failed or empty-status fetch
                    // leaves the screen untouched.
                    if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()
                            && MyFavoriteListFragment.instance != null) {
                        MyFavoriteListFragment.instance.refresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppState.clearFlag(this.serviceName);
        }
        this.stopSelf();
    }

}
