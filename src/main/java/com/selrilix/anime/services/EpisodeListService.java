/*
 * Loads one series on a worker thread, guarded by the class-name flag in AppState. onStartCommand
 * records the activity and the "url" and "location" extras, then starts a thread only while the
 * flag is clear. The run method fetches the URL and, when the boolean status is true, builds a
 * SeriesInfo from the text fields, the genre and tag arrays and the parsed episodes. The detail
 * fragment is then refreshed if the activity is still alive. Finally the flag is cleared and the
 * service stops.
 */
package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.bean.SeriesInfo;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.network.ProductParser;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service that fetches the series at the "url" extra, keeps its details and episodes
 * in AppState.seriesCache under the "location" extra, then refreshes the detail screen.
 */
public class EpisodeListService extends Service implements Runnable {

    FragmentActivity activity = null;
    String url;
    String location;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;

    /**
     * A null array, as optJSONArray returns for an absent or non-array key, yields an empty list
     * instead of an exception.
     */
    private static ArrayList<String> toList(JSONArray array) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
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
        url = intent.getExtras().getString("url");
        location = intent.getExtras().getString("location");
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
                JSONObject jsonObject = RemoteConfig.fetchJson(url);
                if (jsonObject.getBoolean("status")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    SeriesInfo info = new SeriesInfo();
                    // optString returns an empty string for a missing key, so a missing name,
                    // image or summary does not abort the entry.
                    info.setSeriesTitle(data.optString("name"));
                    info.setCoverUrl(data.optString("image_url"));
                    info.setSummary(data.optString("summary"));
                    info.setGenres(toList(data.optJSONArray("genres")));
                    info.setTags(toList(data.optJSONArray("tags")));
                    info.setEpisodes(ProductParser.parseEpisodes(data));
                    // The entry is stored under the location extra and replaces any earlier entry
                    // there. A false status stores nothing and keeps the previous entry.
                    AppState.seriesCache.put(location, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The refresh also runs after a failed fetch, so the fragment redraws from whatever
            // the cache already holds.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()
                    && AnimeDetailFragment.instance != null) {
                AnimeDetailFragment.instance.refresh();
            }
            AppState.clearFlag(this.serviceName);
        }
        this.stopSelf();
    }

}
