package com.selrilix.anime.utils;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * A playlist of media sources; the player plays one of them by its index.
 */
public class ConcatenatingSource implements MediaSource {

    private final MediaSource[] sources;

    public ConcatenatingSource(MediaSource... sources) {
        this.sources = sources;
    }

    public MediaSource getSource(int index) {
        return sources[index];
    }
}
