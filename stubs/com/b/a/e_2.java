/*
 * Stand-in for a second image library's request chain (Glide): records the path and loads it
 * through the same image loader, com.c.a.b.d_2.
 */
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.c.a.b.d_2;
import com.nostra13.universalimageloader.core.ImageLoader;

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
            d_2.a().a(com.c.a.b.e_2.a(context != null ? context : view.getContext()));
        }
        d_2.a().a(path, view, null, null);
    }
}
