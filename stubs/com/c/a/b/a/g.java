/*
 * Stand-in for the image loader's QueueProcessingType: maps to Universal Image Loader's own.
 */
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum g {
    LIFO(QueueProcessingType.LIFO);

    public final QueueProcessingType order;

    g(QueueProcessingType order) {
        this.order = order;
    }
}
