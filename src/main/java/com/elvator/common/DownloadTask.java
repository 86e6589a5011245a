/*
 * Streams an HTTP response into a file on a worker thread and posts progress, completion or
 * failure to a handler; the caller starts the thread and reads the messages on the handler's
 * looper.
 */
package com.elvator.common;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into dir/fileName on its own thread and reports to the handler: what 2 with
 * arg1 = percent, what 1 when done, what 3 with obj = the reason when it fails.
 */
public class DownloadTask extends Thread {
    private final String url;
    private final String dir;
    private final String fileName;
    private final Handler handler;

    public DownloadTask(String url, String dir, String fileName, Handler handler) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 ends the run with a what-3 message before the file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                handler.obtainMessage(3, "HTTP " + connection.getResponseCode()).sendToTarget();
                return;
            }
            // This is -1 when the server sends no length, so percent stays 0 and progress is
            // reported just once, as 0.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            byte[] buffer = new byte[8192];
            long done = 0;
            // Starting at -1 makes the first chunk always report, and later chunks report only a
            // changed percent: 100000 bytes in 8192-byte chunks gives 8, 16, 24 and so on.
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    handler.obtainMessage(2, percent, 0).sendToTarget();
                }
            }
            out.close();
            in.close();
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            // A connection, read or write exception is reported as what 3 with the exception text.
            handler.obtainMessage(3, e.toString()).sendToTarget();
        }
    }
}
