/*
 * Stand-in for Glide's request chain: records the path and loads it through Universal Image
 * Loader. Glide's own jar can't run here: for a FragmentActivity it adds its fragment through the
 * support library's fragment manager, which the support stand-in, on the framework's fragments,
 * does not have.
 */
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Glide {

    private final Context context;
    private String path;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public Glide load(String path) {
        this.path = path;
        return this;
    }

    /** Thumbnail size multiplier; ignored. */
    public Glide thumbnail(float sizeMultiplier) {
        return this;
    }

    /** Centre crop; ignored. */
    public Glide centerCrop() {
        return this;
    }

    /** Disk cache strategy; ignored. */
    public Glide diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    /** Loads the path into view, setting up the image loader first if nobody has. */
    public void into(ImageView view) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context != null ? context : view.getContext()));
        }
        ImageLoader.getInstance().displayImage(path, view);
    }
}
