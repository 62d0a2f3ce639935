/*
 * Stand-in for Google Play services' PendingResult (an OptionalPendingResult for silent sign-in):
 * a() whether it is done, b() its result, a(callback) gives the callback the result at once.
 */
package com.google.android.gms.common.api;

public class d<R> {

    private final boolean done;
    private final R result;

    public d(boolean done, R result) {
        this.done = done;
        this.result = result;
    }

    public boolean a() {
        return done;
    }

    public R b() {
        return result;
    }

    public void a(i<R> callback) {
        callback.a(result);
    }
}
