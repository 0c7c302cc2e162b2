/*
 * Home screen: buttons to the policy list and to the latest updates, a link that clears the file
 * cache, and a search box. Both the search icon and the Enter key go through runSearch. runSearch
 * requires more than three characters, shows a spinner and calls the search API on an IO thread.
 * SearchSubscriber hides the spinner and opens SearchActivity with the first entry of the response
 * data. At most one search subscription is held: each new search replaces it, and onDestroy
 * releases it.
 */
package eu.weldador.safeguarding;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.weldador.safeguarding.api.DefaultSubscriber;
import eu.weldador.safeguarding.api.responses.SearchResponse;
import eu.weldador.safeguarding.utils.Utils;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {

    private EditText mSearchView;
    private Button btn_policy;
    private Button btn_latest;
    private TextView clean_cache;
    private ImageView search;

    private Context ctx;

    /**
     * The dialog is shown in runSearch and dismissed in SearchSubscriber.onNext.
     */
    private ProgressDialog wait;

    protected Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        clean_cache = (TextView) findViewById(R.id.clean_cache);
        mSearchView = (EditText) findViewById(R.id.search);
        btn_policy = (Button) findViewById(R.id.btn_policy);
        btn_latest = (Button) findViewById(R.id.btn_latest);
        search = (ImageView) findViewById(R.id.btn_search);

        wait = new ProgressDialog(this);
        wait.setMessage("Searching....");
        wait.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Kept so the anonymous listeners can pass the activity to Toast.
        ctx = this;

        clean_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SF", "Clean cached clicked");
                // Utils.deleteFolder runs first; the confirmation toast appears after the call
                // returns.
                Utils.deleteFolder();
                Toast.makeText(ctx, "File cache is cleaned!", Toast.LENGTH_LONG).show();
            }
        });

        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the field has focus and restored when focus leaves.
                if(hasFocus){
                    mSearchView.setHint("");
                } else {
                    mSearchView.setHint("Search documents");
                }
            }
        });

        btn_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy button opens the article list, ArticleActivity.
                Intent intent = new Intent(MainActivity.this, ArticleActivity.class);
                startActivity(intent);
            }
        });

        btn_latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UpdatesActivity.class);
                startActivity(intent);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runSearch();
            }
        });

        mSearchView.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the ACTION_DOWN of Enter starts a search, so one press gives one search.
                // Returning true consumes it; other keys return false, so normal typing goes on.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    runSearch();
                    return true;
                }
                return false;
            }
        });
    }

    public void runSearch() {
        // Length greater than 3 means at least four characters: "abcd" is searched, "abc" shows
        // the toast. Spaces count toward the length.
        if (mSearchView.getText().toString().length() > 3) {
            wait.show();
            // This class extends AppCompatActivity directly, so it gets the API service from
            // Utils.getService instead of an inherited field.
            Observable<Response<SearchResponse>> call = Utils.getService(this).getSearch(mSearchView.getText().toString());
            // A search still running is unsubscribed before the new one is stored, and the latest
            // is unsubscribed in onDestroy.
            if(subscription != null){
                subscription.unsubscribe();
            }
            subscription = call.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SearchSubscriber());

        } else {
            Toast.makeText(this, "Search term is too short", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        if(subscription != null){
            subscription.unsubscribe();
        }
        // The search is released before the superclass tears the activity down.
        super.onDestroy();
    }

    class SearchSubscriber extends DefaultSubscriber<Response<SearchResponse>> {
        @Override
        public void onNext(Response<SearchResponse> response) {
            wait.dismiss();
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            // Only the first data entry is sent, under "result", which SearchActivity reads with
            // getSerializable.
            intent.putExtra("result", response.body().getData().get(0));
            MainActivity.this.startActivity(intent);
        }
    }

}
