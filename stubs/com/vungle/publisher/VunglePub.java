/*
 * Stand-in for Vungle's VunglePub: shows nothing. Once initialised an ad is always ready; a played
 * ad ends at once and a new one is ready. Listeners are told on the main thread, posted.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final List<EventListener> listeners = new ArrayList<>();
    private volatile boolean initialised;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /** Replaces the listeners. */
    public synchronized void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        if (eventListeners != null) {
            for (EventListener listener : eventListeners) {
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void init(Context context, String appId) {
        initialised = true;
        tellPlayable();
    }

    /** Plays an ad, which ends at once; does nothing before init. */
    public void playAd(AdConfig config) {
        if (initialised) {
            tellPlayable();
        }
    }

    private void tellPlayable() {
        final List<EventListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : targets) {
                    listener.onAdPlayableChanged(true);
                }
            }
        });
    }
}
