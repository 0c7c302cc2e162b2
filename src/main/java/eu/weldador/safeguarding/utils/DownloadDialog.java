/*
 * Dialog that downloads one File bean and opens it when done. The constructor turns the bean's
 * path into an absolute URL and puts file, position and url in the arguments bundle;
 * onCreateDialog reads them back, registers the dialog as the host DownloadActivity's dd and
 * starts the download. The activity then calls setProgress and endDownload, and endDownload
 * records the file, closes the dialog and launches a viewer.
 */
package eu.weldador.safeguarding.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import eu.weldador.safeguarding.R;
import eu.weldador.safeguarding.api.beans.File;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadDialog extends DialogFragment
{
    File file;
    int position=0;
    String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/eu.weldador.safeguarding/";
    String url;
    Switch offline;
    ProgressBar progressBar;

    boolean downloadmode = false;

    /**
     * The no-argument constructor lets the framework recreate the fragment, which then gets its
     * state only from the arguments bundle.
     */
    public DownloadDialog(){}


    public DownloadDialog(File file, int position)
    {
        this.file = file;
        this.position = position;
        try
        {
            // The path is URL-decoded, then gets the portal base URL in front unless it already
            // contains it, so "/docs/a.pdf" is prefixed and a full portal URL is kept.
            String path = URLDecoder.decode(file.getPath(), "UTF-8");
            if(path.contains("http://docs-portal.example"))
                url = path;
            else
                url = "http://docs-portal.example" + path;
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        args.putInt("position", position);
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        file = (File) getArguments().getSerializable("file");
        position = getArguments().getInt("position");
        // The next line casts the host to DownloadActivity and sets its dd to this dialog, so any
        // host must extend DownloadActivity.
        url = getArguments().getString("url");
        ((DownloadActivity)getActivity()).dd = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DialogFragment));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_item, null);
        offline = (Switch)view.findViewById(R.id.offline_switch);
        offline.setChecked(file.is_downloaded());
        offline.setVisibility(View.GONE);
        // Must be assigned before the download starts below, because
        // DownloadActivity.startDownload calls this dialog's startDownload, which shows the bar.
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        //Dialog title
        builder.setTitle(file.getTitle());
        ((DownloadActivity)getActivity()).startDownload(url);

        Dialog dialog = builder.create();
        return dialog;
    }

    public void setProgress(int progress)
    {
        progressBar.setProgress(progress);
    }

    public void startDownload()
    {
        progressBar.setVisibility(View.VISIBLE);
        downloadmode = true;
    }

    /**
     * Called when the download completes: hides the bar, stores the file record through
     * setDownloaded, then closes the dialog before opening the file.
     */
    public void endDownload()
    {
        progressBar.setVisibility(View.GONE);
        ((DownloadActivity)getActivity()).setDownloaded(position);
        downloadmode = false;
        getDialog().dismiss();
             String type = "";
             // The extension is the text after the last dot, so ".../guide.pdf" gives "pdf"; with
             // no dot, lastIndexOf returns -1 and the whole url is used.
             String extension = url.substring(url.lastIndexOf(".") + 1);
                if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
            String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(url);
            // Same MimeTypeMap and guessFileName steps as DownloadActivity.startDownload, applied
            // to this dialog's url, to build the path of the copy under dir.
            String name = URLUtil.guessFileName(url, null, fileExtenstion);

            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setDataAndType(Uri.fromFile( new java.io.File( dir+name)),type);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app handles the type, startActivity throws ActivityNotFoundException,
        // caught below to show a toast.
        try
        {
            startActivity(newIntent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(getActivity(),"No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }
}
