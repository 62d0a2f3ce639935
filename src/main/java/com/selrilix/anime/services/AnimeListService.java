package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.fragments.AnimeListFragment;
import com.selrilix.anime.fragments.home.MyFavoriteListFragment;
import com.selrilix.anime.network.ProductParser;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Background service that loads the catalogue named by the "tag" extra, parses it with its
 * descriptions into AppState.allProducts, then refreshes the anime list and the favourites list
 * where they are shown. Only one load runs while the class-name flag is set.
 */
public class AnimeListService extends Service implements Runnable {

    FragmentActivity activity = null;
    String requestTag;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;

    /**
     * Returns the list under mainlist.<tag>, from the cached copy while its md5 still matches.
     * Returns null when the configuration is null, the tag is absent or any step throws.
     */
    public JSONObject loadMainListJson(String tag) {
        try {
            JSONObject configuration = RemoteConfig.getConfig();
            if (configuration != null) {
                JSONObject list = configuration.getJSONObject("mainlist").getJSONObject(tag);
                return RemoteConfig.loadCachedJson(list.getString("file"), tag, list.getString("md5"));
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        activity = AppState.getMainActivity();
        requestTag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<Activity>(activity);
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
                JSONObject jsonObject = loadMainListJson(requestTag);
                if (jsonObject != null && jsonObject.getBoolean("status")) {
                    AppState.allProducts = ProductParser
                            .parseAnimeProductsDetailed(jsonObject.getJSONObject("data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                if (AnimeListFragment.instance != null) {
                    AnimeListFragment.instance.refreshList();
                }
                if (MyFavoriteListFragment.instance != null) {
                    MyFavoriteListFragment.instance.refresh();
                }
            }
            AppState.clearFlag(this.serviceName);
        }
        this.stopSelf();
    }

}
