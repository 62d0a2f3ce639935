/*
 * Stand-in for the image loader's ImageLoadingListener: told when an image has loaded.
 */
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface c {
    void a(String imageUri, View view, Bitmap loadedImage);
}
