package com.selrilix.anime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.google.android.gms.auth.api.Auth;
import com.selrilix.anime.fragments.HomeFragment;
import com.selrilix.anime.fragments.offline.DownloadedEpisodesFragment;
import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.state.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import backend.StandInBackend;

/**
 * The host's part, shared by the tests and the launcher: the stand-in backend on loopback with
 * the proxy setting pointing the app at it, MainActivity created by Robolectric, and the services
 * the app starts run (Robolectric only records them).
 */
public final class AppHost {

    private static StandInBackend backend;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The services run since the last reset, as the app started them. */
    public static final java.util.List<Intent> ran = new ArrayList<>();
    /** The last started MainActivity's lifecycle (pause, resume, recreate). */
    public static ActivityController<MainActivity> controller;

    private AppHost() {
    }

    public static synchronized void startBackend() throws Exception {
        if (backend == null) {
            System.setProperty("java.awt.headless", "true");
            backend = StandInBackend.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
    }

    /**
     * Forgets what an earlier run in this process left in the app's and the stand-ins' statics.
     */
    public static void resetState() {
        AppState.allProducts = new ArrayList<>();
        AppState.latestProducts = new ArrayList<>();
        AppState.topProducts = new ArrayList<>();
        AppState.playbackRecords = new ArrayList<>();
        AppState.animeEntries = new ArrayList<>();
        AppState.flagsByKey.clear();
        AppState.seriesCache.clear();
        AppState.downloadItems.clear();
        AppState.downloadTasks.clear();
        AppState.setSessionToken(null);
        AppState.setFavoritesSynced(false);
        AppState.appVersionName = "";
        AppState.loading = false;
        AppState.placeholderBitmap = null;
        OfflineVideoStore.instance = null;
        HomeFragment.lastTabPosition = -1;
        DownloadedEpisodesFragment.instance = null;
        AppState.downloadDirectory = null;
        BillingStore.reset();
        Auth.GoogleSignInApi.signOut(null);
        services.clear();
        ran.clear();
    }

    public static MainActivity startApp() throws Exception {
        startBackend();
        resetState();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the services the app started, waits for the threads they and the app started, and
     * runs the main looper, until nothing is left to do.
     */
    @SuppressWarnings("unchecked")
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 50; round++) {
            boolean worked = joinWorkers();
            shadowOf(Looper.getMainLooper()).idle();
            Intent stopped;
            while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller =
                        services.remove(stopped.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
            // As on the platform, a service that stopped itself is destroyed.
            services.values().removeIf(controller -> {
                boolean stoppedSelf = shadowOf(controller.get()).isStoppedBySelf();
                if (stoppedSelf) {
                    controller.destroy();
                }
                return stoppedSelf;
            });
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                worked = true;
                ran.add(started);
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                        started.getComponent().getClassName());
                ServiceController<? extends Service> controller =
                        Robolectric.buildService(type, started).create().startCommand(0, round);
                services.put(type.getName(), controller);
            }
            if (!worked) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                if (!joinWorkers()) {
                    return;
                }
            }
        }
    }

    /** The view with that id that is on screen: pagers keep the views of their hidden pages. */
    @SuppressWarnings("unchecked")
    public static <T extends android.view.View> T shown(android.app.Activity activity, int id) {
        return (T) find(activity.getWindow().getDecorView(), id);
    }

    private static android.view.View find(android.view.View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Settles until the condition holds (list filters answer from their own thread), at most 5 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
        org.junit.Assert.assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Waits for the app's worker threads (unnamed threads and list filters); true if any ran. */
    private static boolean joinWorkers() throws InterruptedException {
        boolean any = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+") && thread.isAlive()) {
                thread.join(20000);
                any = true;
            }
        }
        return any;
    }
}
