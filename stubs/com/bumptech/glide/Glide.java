/*
 * Stand-in for a second image library's request chain (Glide): records the path and loads it
 * through Universal Image Loader.
 */
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {

    private final Context context;
    private String path;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 a(Context context) {
        return new e_2(context);
    }

    public e_2 a(String path) {
        this.path = path;
        return this;
    }

    /** Thumbnail size multiplier; ignored. */
    public e_2 a(float sizeMultiplier) {
        return this;
    }

    /** Centre crop; ignored. */
    public e_2 c() {
        return this;
    }

    /** Disk cache strategy; ignored. */
    public e_2 a(com.b.a.d.b.b_2 strategy) {
        return this;
    }

    /** Loads the path into view, setting up the image loader first if nobody has. */
    public void a(ImageView view) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context != null ? context : view.getContext()));
        }
        ImageLoader.getInstance().displayImage(path, view);
    }
}
