/*
 * Stand-in for com.thin.downloadmanager (ThinDownloadManager), which no registry here serves:
 * only the members this app calls. Each request is downloaded on its own thread into its
 * destination file; progress, completion and failure reach the listener on the main thread.
 * release() stops the downloads still running and drops their callbacks.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThinDownloadManager
{
    private static int lastId = 0;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean released = false;

    public void release()
    {
        released = true;
    }

    private void post(final Runnable runnable)
    {
        main.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!released)
                {
                    runnable.run();
                }
            }
        });
    }

    public int add(final DownloadRequest request)
    {
        final int id = ++lastId;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    {
                        // The failure code passed on is the raw HTTP status, or 0 after an
                        // exception, where the library reports its own error constants instead.
                        fail(connection.getResponseCode(), connection.getResponseMessage());
                        return;
                    }
                    final long total = connection.getContentLengthLong();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(request.destination.getPath()))
                    {
                        for (int n; !released && (n = in.read(buffer)) != -1; )
                        {
                            out.write(buffer, 0, n);
                            done += n;
                            final long downloaded = done;
                            post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                                    request.listener.onProgress(id, total, downloaded, progress);
                                }
                            });
                        }
                    }
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            request.listener.onDownloadComplete(id);
                        }
                    });
                } catch (Exception e)
                {
                    fail(0, e.toString());
                }
            }

            private void fail(final int code, final String message)
            {
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        request.listener.onDownloadFailed(id, code, message);
                    }
                });
            }
        }).start();
        return id;
    }
}
