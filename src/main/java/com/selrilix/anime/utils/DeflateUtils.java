/*
 * Reads a zlib stream to its end and decodes the inflated bytes as UTF-8.
 */
package com.selrilix.anime.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * The config and every response come zlib-deflated; this inflates them to text.
 */
public class DeflateUtils {

    public static String inflateToString(InputStream in) throws IOException {
        InflaterInputStream inflater = new InflaterInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = inflater.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            // Closing the inflater also closes the stream passed in, so callers cannot reuse it.
            inflater.close();
        }
        // Decoding only after the whole stream is read keeps multi-byte characters intact when
        // they are split across 4 KB chunks.
        return out.toString("UTF-8");
    }
}
