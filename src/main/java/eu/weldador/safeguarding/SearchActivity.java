/*
 * Shows the search result passed in as the "result" extra and lets the user run new searches from
 * a search view. onCreate fills the count banner, title and list from that extra. setSearch
 * attaches a query listener that calls the search API; its SearchSubscriber replaces result and
 * term and rebuilds the list through setData. Tapping a row builds a File from that result and
 * opens DownloadDialog. setDownloaded and deleteDownloadedFile change the results list by position
 * and refresh the adapter with the current term.
 */
package eu.weldador.safeguarding;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import eu.weldador.safeguarding.adapters.SearchAdapter;
import eu.weldador.safeguarding.api.DefaultSubscriber;
import eu.weldador.safeguarding.api.beans.File;
import eu.weldador.safeguarding.api.beans.Result;
import eu.weldador.safeguarding.api.beans.SearchResult;
import eu.weldador.safeguarding.api.responses.SearchResponse;
import eu.weldador.safeguarding.utils.DownloadActivity;
import eu.weldador.safeguarding.utils.DownloadDialog;

import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends DownloadActivity {

    private SearchResult result;
    private String term;
    private List<Result> results;

    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;

    private Context ctx;

    private ProgressDialog wait;

    LinearLayout search_num_block;
    private TextView search_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setLayout(R.layout.activity_articles);
        super.onCreate(savedInstanceState);

        fm = getSupportFragmentManager();

        search_num_block = (LinearLayout) findViewById(R.id.search_num_block);
        search_num = (TextView) findViewById(R.id.search_num);

        mRecyclerView = (RecyclerView) findViewById(R.id.article_recycle);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ctx = this;

        wait = new ProgressDialog(this);
        wait.setMessage("Its searching....");
        wait.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        //get search result
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            result = (SearchResult) extras.getSerializable("result");
            // With zero results, the toast names the terms and the banner is hidden. setData still
            // runs, building the list from whatever results the entry holds.
            if (result.getNumberofresults() == 0 ) {
                Toast.makeText(this, "No result for this term(s): " + result.getTerms(), Toast.LENGTH_SHORT).show();
                search_num_block.setVisibility(View.GONE);
            } else {
                search_num_block.setVisibility(View.VISIBLE);
                search_num.setText("Number of results: " + result.getNumberofresults());
            }
            term = result.getTerms();
            // term is kept separately because SearchAdapter and changeData take it alongside the
            // list.
            setTitle("Search: " + result.getTerms());
            setData();
        }
    }

    @Override
    public void setSearch() {
        MaterialSearchView searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored before the length check so that onError's toast can name the query even
                // when the request fails.
                lastquery = query;
                // This is the same minimum as on the home screen: four characters or more.
                if (query.length() > 3) {
                    wait.show();
                    Observable<retrofit2.Response<SearchResponse>> call = apiService.getSearch(query);
                    // Stored in the inherited field, so onDestroy unsubscribes it.
                    subscription = call.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SearchSubscriber());

                } else {
                    Toast.makeText(ctx.getApplicationContext(), "Search term is too short", Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }

        });
    }


    class SearchSubscriber extends DefaultSubscriber<Response<SearchResponse>> {
        @Override
        public void onNext(Response<SearchResponse> response) {
            wait.dismiss();
            // Only the first entry of data is used. It replaces result, term and the count, and
            // setData rebuilds the list from them.
            result = response.body().getData().get(0);
            term = result.getTerms();
            search_num_block.setVisibility(result.getNumberofresults() == 0 ? View.GONE : View.VISIBLE);
            search_num.setText("Number of results: " + result.getNumberofresults());
            setData();
        }

        @Override
        public void onError(Throwable error) {
            wait.dismiss();
            Toast.makeText(SearchActivity.this, "No result for this term(s): " + lastquery, Toast.LENGTH_SHORT).show();
        }
    }

    public void setData() {
        // Arrays.asList returns a fixed-size list backed by the result array, so changing a flag
        // on an entry changes the object that result holds.
        results = Arrays.asList(result.getResults());

        mAdapter = new SearchAdapter(results, term);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new SearchAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                    // A fresh File is made on each tap from the row's title, path and date. Its
                    // downloaded flag is copied, and the row position travels with the dialog so
                    // the callbacks below can find the row.
                    File f = new File(results.get(position).getTitle(),results.get(position).getPath(),results.get(position).getDate());
                    f.setIs_downloaded(results.get(position).is_downloaded());

                    dd = new DownloadDialog(f,position);
                    dd.setCancelable(false);
                    dd.show(fm, "download");
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setDownloaded(int position) {
        // The flag is set on the shared results entry, and the adapter gets the same list back
        // together with the current term.
        results.get(position).setIs_downloaded(true);
        mAdapter.changeData(results, term);
    }

    @Override
    public void deleteDownloadedFile(String name, int position) {
        java.io.File file = new java.io.File(dir + name);
        // The flag is cleared only when the delete succeeds; otherwise the row still shows as
        // downloaded.
        if (file.delete()) {
            results.get(position).setIs_downloaded(false);
            mAdapter.changeData(results, term);
        }
    }
}
