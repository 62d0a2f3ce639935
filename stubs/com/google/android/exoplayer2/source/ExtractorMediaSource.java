/*
 * Stand-in for ExoPlayer's ExtractorMediaSource: a media file at a uri. Decodes nothing; it only
 * keeps the uri.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

public class ExtractorMediaSource implements MediaSource {

    /** Stand-in for its event listener; never told anything here. */
    public interface a {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, com.google.android.exoplayer2.i.f.a_2 dataSourceFactory,
            com.google.android.exoplayer2.c.i extractorsFactory, Handler eventHandler, a eventListener) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
