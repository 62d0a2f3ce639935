/*
 * Stand-in for Google Play services' OptionalPendingResult (also the PendingResult of sign-out):
 * isDone(), get() its result, setResultCallback(callback) gives the callback the result at once.
 */
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {

    private final boolean done;
    private final R result;

    public OptionalPendingResult(boolean done, R result) {
        this.done = done;
        this.result = result;
    }

    public boolean isDone() {
        return done;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
