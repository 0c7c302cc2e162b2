/*
 * Shows the files of one guidance article, received as the "article" extra. A downloaded file
 * opens in a viewer app; a file not yet downloaded brings up a download dialog. onCreate styles
 * the toolbar and status bar from the article's colour, marks the files already on disk through
 * Utils.checkDownloaded, and binds them to ArticleFileAdapter. The files array is shared state:
 * setDownloaded and deleteDownloadedFile change its flags by row position and push it back to the
 * adapter. Without extras, only the base layout is set up.
 */
package eu.weldador.safeguarding;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import eu.weldador.safeguarding.adapters.ArticleFileAdapter;
import eu.weldador.safeguarding.api.beans.File;
import eu.weldador.safeguarding.api.beans.Guidance;
import eu.weldador.safeguarding.utils.DownloadActivity;
import eu.weldador.safeguarding.utils.DownloadDialog;
import eu.weldador.safeguarding.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ArticleDetailActivity extends DownloadActivity {

    private Guidance article;
    private File[] files;

    private RecyclerView mRecyclerView;
    private ArticleFileAdapter mAdapter;

    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setLayout(R.layout.activity_articles);
        super.onCreate(savedInstanceState);

        // Kept because inside the anonymous click listener `this` is the listener, and the Toast
        // needs the activity as its Context.
        ctx = this;

        //get the selected article
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The key matches the one ArticleActivity uses in putExtra.
            article = (Guidance) extras.getSerializable("article");

            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setTitle(article.getTitle());
            getSupportActionBar().setSubtitle(article.getSubtitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // getColor must be a string that Color.parseColor accepts, such as "#RRGGBB". The same
            // value also colours the status bar and the adapter rows.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(article.getColor())));

            mRecyclerView = (RecyclerView) findViewById(R.id.article_recycle);
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // The list shows the array returned by checkDownloaded, which is given the article's
            // files, the download folder and the saved download list.
            files = Utils.checkDownloaded(article.getFiles(), dir, loadDownloadedFiles());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor exists only from API 21. The colour is passed through
                // manipulateColor with a factor of 0.7.
                getWindow().setStatusBarColor(Utils.manipulateColor(Color.parseColor(article.getColor()), 0.7f));
            }
            mAdapter = new ArticleFileAdapter(files, article.getColor());
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new ArticleFileAdapter.ClickListener() {
                @Override
                public void onItemClick(int position, View v) {

                    File f = article.getFiles()[position];
                    if (f.is_downloaded()) {
                        String uri = null;

                        try {
                            // The stored path is URL-decoded as UTF-8, so "%20" becomes a space
                            // before the address is rebuilt.
                            uri = URLDecoder.decode(f.getPath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        String url;
                        // A path that already contains the site host is used unchanged. Otherwise
                        // the host is prefixed, so "/images/a.pdf" becomes host + "/images/a.pdf".
                        if (uri.contains("http://policy-portal.example")) {
                            url = uri;
                        } else {
                            url = "http://policy-portal.example" + uri;
                        }


                        String mime = "";
                        // The text after the last dot picks the MIME type passed to the viewer.
                        String extension = url.substring(url.lastIndexOf(".") + 1);
                        if (extension != null) {
                            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        }

                        String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(url);
                        String name = URLUtil.guessFileName(url, null, fileExtenstion);
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // The local file is dir joined to the name guessed from the rebuilt
                        // address, which matches the name under which it was saved.
                        newIntent.setDataAndType(Uri.fromFile(new java.io.File(dir + name)), mime);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            // The user is told when no app can open the file.
                            Toast.makeText(ctx, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The dialog gets the file and its row position, is made non-cancelable,
                        // and is shown under the tag "download".
                        dd = new DownloadDialog(f,position);
                        dd.setCancelable(false);
                        dd.show(fm, "download");
                    }
                }
            });
        }
    }

    /**
     * Called with the list position after a download. The file is saved for the update check, the
     * flag is set and the array is pushed back so the row redraws.
     */
    @Override
    public void setDownloaded(int position) {
        super.setDownloaded(position);
        files[position].setIs_downloaded(true);
        mAdapter.changeData(files);
    }

    @Override
    public void deleteDownloadedFile(String name, int position) {
        java.io.File file = new java.io.File(dir + name);
        // The flag is cleared only when File.delete returns true. If the delete fails, the row
        // stays marked as downloaded.
        if (file.delete()) {
            files[position].setIs_downloaded(false);
            mAdapter.changeData(files);
        }
    }
}
