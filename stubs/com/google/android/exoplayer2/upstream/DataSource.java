/*
 * Stand-in for ExoPlayer's DataSource, with its factory.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
