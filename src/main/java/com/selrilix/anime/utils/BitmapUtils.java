/*
 * Draws a bitmap through a zero-saturation colour filter at half alpha into a new ARGB_8888 bitmap
 * of the same size.
 */
package com.selrilix.anime.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapUtils {

    /**
     * A grey copy of the favourite icon, shown for entries that are not favourites.
     */
    public static Bitmap createPlaceholder(Bitmap source) {
        Bitmap grey = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every pixel grey.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // An alpha of 128 out of 255 draws the copy at about half opacity.
        paint.setAlpha(128);
        new Canvas(grey).drawBitmap(source, 0, 0, paint);
        return grey;
    }
}
