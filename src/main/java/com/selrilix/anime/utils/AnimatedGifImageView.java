/*
 * Maps the requested scale type to the platform's by name, sets the resource, and starts the
 * drawable's animation when it is Animatable.
 */
package com.selrilix.anime.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a GIF resource and runs its animation.
 */
public class AnimatedGifImageView extends ImageView {

    public enum GifScaleType {
        FIT_CENTER
    }

    public AnimatedGifImageView(Context context) {
        super(context);
    }

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGif(int resId, GifScaleType scaleType) {
        // valueOf works by name because FIT_CENTER is also an ImageView.ScaleType constant. Any
        // constant added to GifScaleType needs a matching platform name.
        setScaleType(ScaleType.valueOf(scaleType.name()));
        setImageResource(resId);
        // A drawable that is not Animatable is shown as a still image.
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
