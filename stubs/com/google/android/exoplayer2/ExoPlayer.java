/*
 * Stand-in for ExoPlayer's player: keeps what it was asked to play and decodes nothing. As with
 * the real player, prepare starts again at window 0; seekTo picks the window.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;

public class ExoPlayer {

    private MediaSource source;
    private int windowIndex;
    private boolean playWhenReady;

    public ExoPlayer(Context context) {
    }

    public void prepare(MediaSource source) {
        this.source = source;
        windowIndex = 0;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void release() {
        source = null;
    }

    public MediaSource getSource() {
        return source;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }
}
