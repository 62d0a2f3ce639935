/*
 * Stand-in for AdColony's AdColonyReward: the zone and whether the reward was earned.
 */
package com.adcolony.sdk;

public class AdColonyReward {

    private final String zoneId;
    private final boolean success;

    public AdColonyReward(String zoneId, boolean success) {
        this.zoneId = zoneId;
        this.success = success;
    }
}
