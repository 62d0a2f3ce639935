/*
 * Stand-in for ExoPlayer's DefaultExtractorsFactory.
 */
package com.google.android.exoplayer2.c;

public class c_2 implements i {
}
