/*
 * Stand-in for ExoPlayer's MediaSource: something a player can be asked to play.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
