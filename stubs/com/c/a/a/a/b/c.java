/*
 * Stand-in for the image loader's Md5FileNameGenerator: is Universal Image Loader's own.
 */
package com.c.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
