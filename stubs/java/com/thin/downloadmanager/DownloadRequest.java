/*
 * Stand-in for com.thin.downloadmanager (ThinDownloadManager), which no registry here serves:
 * only the members this app calls. A request names the source, the destination and the listener.
 */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest
{
    public enum Priority
    {
        HIGH
    }

    final Uri uri;
    Uri destination;
    DownloadStatusListener listener;

    public DownloadRequest(Uri uri)
    {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destination)
    {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority)
    {
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener)
    {
        this.listener = listener;
        return this;
    }
}
