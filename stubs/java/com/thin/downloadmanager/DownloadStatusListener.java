/*
 * Stand-in for com.thin.downloadmanager (ThinDownloadManager), which no registry here serves:
 * only the members this app calls. ThinDownloadManager runs the download.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListener
{
    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
