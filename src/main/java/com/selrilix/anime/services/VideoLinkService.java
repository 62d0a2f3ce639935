/*
 * Requests the video links of one episode on a background thread and packs the response into an
 * ApiRequest stored with AppState.setVideoLinks. It then refreshes EpisodeDetailFragment.
 * fetchVideoLinks builds and sends the request from AppState values, and run interprets "status",
 * "headers" and "videos". onStartCommand starts run unless this class's AppState flag is set, but
 * run neither sets nor clears that flag.
 */
package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.selrilix.anime.bean.ApiRequest;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.fragments.EpisodeDetailFragment;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.RequestEncoder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class VideoLinkService extends Service implements Runnable {

    private static String logTag = "EpisodeVideoLinkService";
    FragmentActivity activity = null;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;

    /**
     * Sends version, package and "episode_id" (from AppState.getLinkEpisodeId()), encoded and appended
     * to AppState.getVideoLinkUrl(). Returns null if building or fetching throws.
     */
    public JSONObject fetchVideoLinks() {

        JSONObject json = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", "1.2");
            jsonObject.put("package", "com.selrilix.anime");
            jsonObject.put("episode_id", AppState.getLinkEpisodeId());
            String encodedPayload = RequestEncoder
                    .buildEncodedRequest(jsonObject);
            json = RemoteConfig.fetchJson(AppState.getVideoLinkUrl() + encodedPayload);

        } catch (Exception e) {
            e.printStackTrace();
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
        // Weak reference to the captured activity; run does not read it.
        activityRef = new WeakReference<Activity>(activity);
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        // Returns the base Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        JSONObject jsonObject = fetchVideoLinks();
        // A null response or one without "status" leaves the stored links as they were, but still
        // falls through to the fragment refresh.
        if (jsonObject != null && jsonObject.has("status")) {

            try {
                // Each true-status response builds a fresh ApiRequest, so headers or videos
                // missing from it are missing from the stored result.
                if (jsonObject.getBoolean("status")) {
                    ApiRequest apiRequest = new ApiRequest();

                    if (jsonObject.has("headers")) {
                        JSONObject headers = jsonObject
                                .getJSONObject("headers");
                        if (headers.has("User-Agent")) {
                            // The "User-Agent" value is stored through setUrl, so readers of the
                            // stored ApiRequest must take it from that property.
                            apiRequest.setUrl(headers
                                    .getString("User-Agent"));
                        }
                        if (headers.has("Set-Cookie")) {
                            // The "Set-Cookie" value is stored through setBody.
                            apiRequest.setBody(headers
                                    .getString("Set-Cookie"));
                        }

                    }

                    if (jsonObject.has("videos")) {
                        JSONObject links = jsonObject
                                .getJSONObject("videos");
                        // Each key of "videos" is copied with its value as a string. For example,
                        // {"720p":"a","1080p":"b"} becomes a two-entry map, whose order follows
                        // the HashMap rather than the response.
                        Iterator<?> keys = links.keys();
                        HashMap<String, String> linksByQuality = new HashMap<String, String>();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            linksByQuality.put(key, links.getString(key));
                        }
                        apiRequest.setParams(linksByQuality);
                    }

                    // Stored even when neither "headers" nor "videos" was present, as an empty
                    // ApiRequest.
                    AppState.setVideoLinks(apiRequest);

                } else {

                    // A false status clears the links, so the fragment sees none.
                    AppState.setVideoLinks(null);
                }

            } catch (Exception e) {
                // Any parse failure also clears the links.
                AppState.setVideoLinks(null);
                Log.e(logTag, "Unable to get anime List ");

            }

        }

        // Refreshed on this worker thread after every run, whatever happened above, when an
        // instance is registered.
        if (EpisodeDetailFragment.instance != null) {
            EpisodeDetailFragment.instance.refresh();
        }
        this.stopSelf();
    }

}
