/*
 * Stand-in for ExoPlayer's DataSource, with its factory (a_2).
 */
package com.google.android.exoplayer2.i;

public interface f {
    interface a_2 {
    }
}
