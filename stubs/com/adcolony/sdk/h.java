/*
 * Stand-in for AdColony's AdColonyInterstitialListener: a(g) a request was filled, a(m) it was not.
 */
package com.adcolony.sdk;

public abstract class h {

    public abstract void a(g ad);

    public void a(m zone) {
    }
}
