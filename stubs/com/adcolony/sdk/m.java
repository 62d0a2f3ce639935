/*
 * Stand-in for AdColony's AdColonyZone: a zone, given when a request is not filled.
 */
package com.adcolony.sdk;

public class m {

    private final String zoneId;

    public m(String zoneId) {
        this.zoneId = zoneId;
    }
}
