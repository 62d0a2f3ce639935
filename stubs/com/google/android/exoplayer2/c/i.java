/*
 * Stand-in for ExoPlayer's ExtractorsFactory.
 */
package com.google.android.exoplayer2.c;

public interface i {
}
