/*
 * Stand-in for the image loader's DisplayImageOptions and its builder: wraps Universal Image
 * Loader's own.
 */
package com.c.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {

    final DisplayImageOptions options;

    private c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Image shown while loading. */
        public a_2 a(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** Image shown for an empty uri. */
        public a_2 b(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** Image shown when loading fails. */
        public a_2 c(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** Resets the view before loading. */
        public a_2 a() {
            builder.resetViewBeforeLoading(true);
            return this;
        }

        /** Caches on disk. */
        public a_2 b() {
            builder.cacheOnDisk(true);
            return this;
        }

        /** Caches in memory. */
        public a_2 c() {
            builder.cacheInMemory(true);
            return this;
        }

        public a_2 a(com.c.a.b.a.d scaleType) {
            builder.imageScaleType(scaleType.scaleType);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a_2 a(com.c.a.b.c.b displayer) {
            builder.displayer(displayer);
            return this;
        }

        public c_2 d() {
            return new c_2(builder.build());
        }
    }
}
