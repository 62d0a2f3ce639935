/*
 * Stand-in for Vungle's EventListener: told when an ad becomes playable or not.
 */
package com.vungle.publisher;

public interface EventListener {
    void onAdPlayableChanged(boolean isAdPlayable);
}
