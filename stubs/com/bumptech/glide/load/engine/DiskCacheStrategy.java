/*
 * Stand-in for the second image library's DiskCacheStrategy.
 */
package com.b.a.d.b;

public enum b_2 {
    ALL
}
