/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory: keeps the user agent it was given.
 */
package com.google.android.exoplayer2.i;

import android.content.Context;

public class l implements f.a_2 {

    private final String userAgent;

    public l(Context context, String userAgent, j bandwidthMeter) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
