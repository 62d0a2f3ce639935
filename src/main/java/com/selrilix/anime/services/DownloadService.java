/*
 * Streams one HTTP download to a file on a worker thread. onStartCommand reads the extras and
 * starts a new thread on every call, since no flag guards this service. The run method rejects any
 * status other than 200 and copies the body in 8 KB chunks, reporting whole-percent progress
 * through report. onDestroy sets the volatile stopped field, which the copy loop checks before
 * each read. On stop or on an IOException, the partially written file is removed.
 */
package com.selrilix.anime.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the "url" extra into the app's files under the "name" extra, reporting progress
 * (0-100, and at 100 the file's "location") to the "receiver" extra with result code 8344.
 * Stopping the service abandons the download and deletes the partial file.
 */
public class DownloadService extends Service implements Runnable {

    public static final int UPDATE_PROGRESS = 8344;

    private String url;
    private String name;
    private ResultReceiver receiver;
    /**
     * This field is volatile because onDestroy writes it on the main thread while the download
     * thread reads it.
     */
    private volatile boolean stopped = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        url = intent.getExtras().getString("url");
        name = intent.getExtras().getString("name");
        receiver = intent.getExtras().getParcelable("receiver");
        new Thread(this).start();
        return START_NOT_STICKY;
    }

    private void report(int progress, String location) {
        Bundle resultData = new Bundle();
        resultData.putInt("progress", progress);
        if (location != null) {
            resultData.putString("location", location);
        }
        receiver.send(UPDATE_PROGRESS, resultData);
    }

    @Override
    public void run() {
        File file = new File(getFilesDir(), name);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download answered " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the length is unknown. Then total is not positive,
            // so progress stays 0 and is reported once.
            long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            byte[] buf = new byte[8192];
            int len;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                while (!stopped && (len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    // The product done * 100 is computed as a long, so large files do not
                    // overflow. For example, 4,000,000 of 8,000,000 bytes gives 50.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // A report is sent only when the percentage changes and is below 100, so 100
                    // is sent exactly once, with the location, after a complete copy.
                    if (progress != lastProgress && progress < 100) {
                        report(progress, null);
                        lastProgress = progress;
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // A stop that arrives after the last read still deletes the file, because stopped is
            // checked again here.
            if (stopped) {
                file.delete();
            } else {
                report(100, file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        stopSelf();
    }

}
