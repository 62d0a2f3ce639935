package com.selrilix.anime.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.selrilix.anime.fragments.EpisodeDetailFragment;
import com.selrilix.anime.state.AppState;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Service that follows permanent redirects from the "url" extra and stores the final address in
 * AppState.resolvedVideoUrl.
 */
public class VideoPlayerService extends Service implements Runnable {

    FragmentActivity activity = null;
    String serviceName = getClass().getName();
    String url;
    private WeakReference<Activity> activityRef;

    /**
     * Returns the Location header when the given url answers with a
     * permanent redirect, or null otherwise.
     * @param url
     * @return
     * @throws IOException
     */
    public static String resolveRedirect(String url) throws IOException {
        // Automatic redirects are turned off so the 301 response and its Location header can be
        // read here. getInputStream throws IOException for error statuses, so those end the whole
        // resolution.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setInstanceFollowRedirects(false);
        con.connect();
        con.getInputStream();

        if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
            return con.getHeaderField("Location");
        } else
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
        // The intent must carry extras with a "url" string; otherwise this throws.
        url = intent.getExtras().getString("url");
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
                String redirect = resolveRedirect(url);
                // Follows one hop per call until a response is not 301. For example,
                // A→301→B→301→C→200 leaves url as C.
                while (redirect != null){
                    url = redirect;
                    redirect = resolveRedirect(url);
                }

                AppState.resolvedVideoUrl = url;
                // Any exception, including a missing fragment instance, leaves resolvedVideoUrl unchanged.
                EpisodeDetailFragment.instance.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared and stopped only by the run that marked the flag: a start skipped while another
            // run works leaves that run flagged and its service (whose onDestroy clears the flag) up.
            AppState.clearFlag(this.serviceName);
            this.stopSelf();
        }
    }

}
