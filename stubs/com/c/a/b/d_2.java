/*
 * Stand-in for the image loader's ImageLoader: hands on to Universal Image Loader's own
 * ImageLoader singleton.
 */
package com.c.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    /** Initialises the loader with config; ignored once it is initialised. */
    public synchronized void a(e_2 config) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(config.configuration);
        }
    }

    /** Shows the image at uri in view; options and listener may be null. */
    public void a(String uri, ImageView view, c_2 options, final com.c.a.b.a.c listener) {
        SimpleImageLoadingListener adapted = null;
        if (listener != null) {
            adapted = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    listener.a(imageUri, v, loadedImage);
                }
            };
        }
        ImageLoader.getInstance().displayImage(uri, view, options == null ? null : options.options, adapted);
    }
}
