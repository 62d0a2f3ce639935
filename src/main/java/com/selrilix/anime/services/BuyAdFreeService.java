/*
 * Sends one ad-free purchase request per flag window. onStartCommand stores the "data" extra and
 * starts a worker thread only while the class-name flag is clear. The run method builds a URL from
 * AppState.accountEmail followed by the payload, fetches it and reads the reply's boolean status.
 * The outcome is written to AppState.refreshing before the fragment's handler is messaged, so the
 * handler sees the new value.
 */
package com.selrilix.anime.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrilix.anime.fragments.AdFreeFragment;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;

import org.json.JSONObject;

/**
 * Service that sends the ad-free purchase in the "data" extra to the config's buy_adfree_url,
 * keeps the outcome in AppState.refreshing, signals AdFreeFragment's state handler, and reloads
 * the account after a success.
 */
public class BuyAdFreeService extends Service implements Runnable {

    String payload;
    String serviceName = getClass().getName();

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
        payload = intent.getExtras().getString("data");
        if (!AppState.isFlagged(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        if (!AppState.isFlagged(this.serviceName)) {
            AppState.markFlag(this.serviceName);
            boolean bought = false;
            try {
                // A null reply or a missing status throws into the catch, and the purchase then
                // counts as not bought.
                bought = RemoteConfig.fetchJson(AppState.accountEmail + payload).getBoolean("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppState.refreshing = bought;
            if (AdFreeFragment.instance != null) {
                AdFreeFragment.instance.stateHandler.obtainMessage().sendToTarget();
            }
            if (bought) {
                // Only a successful purchase triggers the account reload; a failure still signals
                // the fragment.
                AppState.getMainActivity().requestAccountReload();
            }
            AppState.clearFlag(this.serviceName);
        }
        this.stopSelf();
    }

}
