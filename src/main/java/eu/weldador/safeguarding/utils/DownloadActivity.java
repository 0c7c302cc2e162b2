/*
 * Adds file downloading to BaseActivity: startDownload maps a URL to a destination in the app
 * folder on external storage and queues it on a ThinDownloadManager, reporting progress,
 * completion and failure to the DownloadDialog held in dd. DownloadDialog sets dd and calls
 * startDownload from onCreateDialog. While storage permission is still being requested, the URL
 * waits in DOWNLOAD_URL and the download restarts from onRequestPermissionsResult.
 */
package eu.weldador.safeguarding.utils;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

public class DownloadActivity extends BaseActivity
{
    /**
     * Same folder that createDirIfNotExists("eu.weldador.safeguarding") creates, with a trailing
     * slash so a file name can be appended.
     */
    protected String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/eu.weldador.safeguarding/";
    protected ThinDownloadManager downloadManager;
    protected String DOWNLOAD_URL;
    protected DownloadDialog dd;
    protected FragmentManager fm = getSupportFragmentManager();



    public void startDownload(String url)
    {
        if(dd!=null)
        {
            dd.startDownload();
        }
        // Only spaces are escaped, so "a b.pdf" becomes "a%20b.pdf"; a retry with the stored value
        // leaves it unchanged because no spaces remain.
        DOWNLOAD_URL = url.replaceAll(" ","%20");
        Uri downloadUri = Uri.parse(DOWNLOAD_URL);
        Log.d("Safe",downloadUri.toString());
        String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(DOWNLOAD_URL);
        // guessFileName derives the saved name from the URL; DownloadDialog.endDownload repeats
        // this step to find the file it opens.
        String name = URLUtil.guessFileName(DOWNLOAD_URL, null, fileExtenstion);

        // Returns after DOWNLOAD_URL is stored, so a later grant can restart with it.
        if (!isStoragePermissionGranted())
            return;
        createDirIfNotExists("eu.weldador.safeguarding");

        Uri destinationUri = Uri.parse(dir+name);

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener()
                {
                    @Override
                    public void onDownloadComplete(int id)
                    {

                        // Leads to dd.endDownload, so dd must be set by the time the download
                        // completes.
                        endDownload();
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage)
                    {
                        if(dd!=null)
                            dd.dismissAllowingStateLoss();
                        Toast.makeText(DownloadActivity.this, "Download failed!", Toast.LENGTH_LONG).show();
                    }


                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress)
                    {
                        if(dd!=null)
                         dd.setProgress(progress);
                    }
                });

        // A single manager is created on first use, reused for later downloads and released in
        // onDestroy.
        if (downloadManager == null)
            downloadManager =  new ThinDownloadManager();
        downloadManager.add(downloadRequest);
    }

    @Override
    protected void onDestroy()
    {
        if (downloadManager != null)
        {
            downloadManager.release();
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request whose first result is granted restarts the last download; a denial closes
        // the dialog, and an empty result, as from a cancelled request, does neither.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            //resume tasks needing this permission
            Log.v("Safeguard", "Permission: " + permissions[0] + "was " + grantResults[0]);
            startDownload(DOWNLOAD_URL);
        } else if (grantResults.length > 0 && dd != null)
        {
            dd.dismissAllowingStateLoss();
        }
    }

    public void setDownloaded(int position)
    {
        // Stores the dialog's file in the preferences map, keyed by its title.
        saveDownloadedFiles(dd.file);
    }

    public void endDownload()
    {
        dd.endDownload();
    }

    public void deleteDownloadedFile(String name, int position)
    {
        File file = new File(dir+name);
    }
}
