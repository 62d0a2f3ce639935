package com.selrilix.anime;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.c.a.a.a.b.c;
import com.c.a.b.a.d;
import com.c.a.b.a.g;
import com.c.a.b.c.b;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

public class AppData extends Application {

        /**
         * Called from onCreate, so the image loader is configured once per process, before any
         * activity or adapter asks it for an image.
         */
        public static void initImageLoader(Context context) {
            c_2 options = new c_2.a_2()
                    .b(R.drawable.launcher)
                    .c(R.drawable.launcher).a()
                    .c()
                    .a(d.EXACTLY)
                    .a(Bitmap.Config.RGB_565)
                    .a(new b(300))
                    .d();

            e_2 config = new e_2.a_2(context)

                    .a(3)
                    .a()
                    .a(new c())
                    .a(options)
                    .a(g.LIFO)
                    .b();

            d_2.a().a(config);
        }

        @Override
        public void onCreate() {
            super.onCreate();

            initImageLoader(getApplicationContext());
        }
    }
