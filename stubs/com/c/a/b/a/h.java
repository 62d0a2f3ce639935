/*
 * Stand-in for the image loader's SimpleImageLoadingListener: a listener that does nothing.
 */
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public class h implements c {
    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }
}
