/*
 * Stand-in for AdColony's AdColonyZone: a zone, given when a request is not filled.
 */
package com.adcolony.sdk;

public class AdColonyZone {

    private final String zoneId;

    public AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }
}
