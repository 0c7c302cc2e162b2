/*
 * Lists guidance categories from the API and sends taps either to the download of one fixed policy
 * PDF or to a detail screen. onCreate passes the layout to the superclass before calling its
 * onCreate, sets up the list, and subscribes to getGuidance on an IO thread. The result is
 * delivered on the main thread, and the subscription is kept in the inherited field. When the
 * response arrives, GuidanceSubscriber builds the adapter over the category array and sets the row
 * click handler. endDownload rebuilds the same PDF address to find the saved file and opens it in
 * a viewer app.
 */
package eu.weldador.safeguarding;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import eu.weldador.safeguarding.adapters.ArticleAdapter;
import eu.weldador.safeguarding.api.DefaultSubscriber;
import eu.weldador.safeguarding.api.beans.Guidance;
import eu.weldador.safeguarding.api.responses.GuidanceResponse;
import eu.weldador.safeguarding.utils.DownloadActivity;

import java.io.File;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleActivity extends DownloadActivity {

    private RecyclerView mRecyclerView;
    private ArticleAdapter mAdapter;
    private Guidance[] categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setLayout comes before super.onCreate. The other screens here keep the same order.
        super.setLayout(R.layout.activity_articles);
        super.onCreate(savedInstanceState);

        mRecyclerView = (RecyclerView) findViewById(R.id.article_recycle);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // apiService and subscription are inherited from the superclass.
        Observable<Response<GuidanceResponse>> call = apiService.getGuidance();
        subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GuidanceSubscriber());
    }

    class GuidanceSubscriber extends DefaultSubscriber<Response<GuidanceResponse>>{
        @Override public void onNext(Response<GuidanceResponse> response){

            // The array is kept in a field so that the click handler indexes into the array from
            // the latest response.
            categories = response.body().getData();

            mAdapter = new ArticleAdapter(categories);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new ArticleAdapter.ClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // the first item is the policy document, the rest are guidance categories
                    if (position == 0) {
                        String url = "https://www.policy-portal.example/images/Pdfs/Standards/Safeguarding%20Children%20Policy.pdf";
                        startDownload(url);
                    } else {
                        Intent intent = new Intent(ArticleActivity.this, ArticleDetailActivity.class);
                        // Row 0 is the policy document, so row n maps to categories[n - 1]. For
                        // example, position 3 opens categories[2]. The Guidance goes as a
                        // Serializable extra under "article", the key ArticleDetailActivity reads.
                        intent.putExtra("article", categories[position - 1]);
                        startActivity(intent);
                    }
                }
            });
        }
    }


    @Override
    public void endDownload() {
        String url = "https://www.policy-portal.example/images/Pdfs/Standards/Safeguarding%20Children%20Policy.pdf";


        String mime = "";
        // The extension is the text after the last dot, so "…Policy.pdf" gives "pdf", which
        // MimeTypeMap turns into the MIME type.
        String extension = url.substring(url.lastIndexOf(".") + 1);
        if (extension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(url);
        // The file is looked up as dir joined directly to the guessed name, with no separator
        // added here.
        String name = URLUtil.guessFileName(url, null, fileExtenstion);
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        newIntent.setDataAndType(Uri.fromFile(new File(dir + name)), mime);
        // NEW_TASK is set on the viewer intent before it starts.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(newIntent);
        } catch(ActivityNotFoundException e) {
            // no activity can open this file
            Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }

}
