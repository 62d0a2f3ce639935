/*
 * Opens HTTP GET streams in two ways: fetchStream through the Apache DefaultHttpClient and
 * connectStream through HttpURLConnection. Both set a 30-second connect timeout and hand back the
 * raw response body, which the caller must close. Each instance keeps its own connection and
 * cookie manager, and connectStream installs that manager as the process-wide default cookie
 * handler.
 */
package com.selrilix.anime.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpFetcher {
    static String text = "";
    InputStream is = null;
    BufferedReader br = null;
    
    CookieManager cm = new CookieManager();
    private HttpURLConnection urlConnection;

    /**
     * Returns the body stream whatever the status code; an IOException is rethrown unchanged but
     * unchecked, so it does not appear in the signature. The reader kept in br wraps the same
     * stream.
     */
    public InputStream fetchStream(String url) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
            HttpGet httpGet = new HttpGet(url);


            // Gets the input stream representation of the response
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            is =httpEntity.getContent();

            br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
        } catch (IOException e) {
            // Passes the checked exception on without declaring it
            throw HttpFetcher.<RuntimeException>rethrowUnchecked(e);
        }
        return is;

    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts throwing a
     * checked exception without a throws clause; the cast is erased and the original exception
     * object is thrown. The return type lets callers write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private void openConnection(String url) throws IOException {
        URL urlToRequest = new URL(url);
        urlConnection = (HttpURLConnection) urlToRequest.openConnection();
        urlConnection.setUseCaches(true);
        
        urlConnection.setConnectTimeout(30000);
        urlConnection.setRequestMethod("GET");
        CookieHandler.getDefault();
        // Each connection replaces the JVM-wide default cookie handler with this instance's
        // manager.
        CookieHandler.setDefault(cm);
        urlConnection.connect();
    }

    /**
     * Returns the body only for status 200 and null for any other code, so callers have to handle
     * a null stream.
     */
    public InputStream connectStream(String url) throws IOException {
        openConnection(url);
        return urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK
                ? urlConnection.getInputStream()
                : null;
    }
}
