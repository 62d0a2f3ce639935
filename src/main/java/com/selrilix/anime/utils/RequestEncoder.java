package com.selrilix.anime.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Builds the value that follows "data=" in a request URL: the JSON in URL-safe Base64.
 */
public class RequestEncoder {

    public static String buildEncodedRequest(JSONObject request) {
        return Base64.encodeToString(request.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
