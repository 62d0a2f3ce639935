/*
 * Stand-in for the image loader's FadeInBitmapDisplayer: is Universal Image Loader's own.
 */
package com.c.a.b.c;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b extends FadeInBitmapDisplayer {

    public b(int durationMillis) {
        super(durationMillis);
    }

    /** Fades view in over durationMillis. */
    public static void a(ImageView view, int durationMillis) {
        animate(view, durationMillis);
    }
}
