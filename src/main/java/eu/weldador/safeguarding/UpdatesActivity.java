/*
 * Fetches the latest updates as an HTML string in onCreate and shows them in a WebView. The
 * request runs on an IO thread with delivery on the main thread, and the subscription is kept in
 * the inherited field. Errors are only logged, and the view stays empty.
 */
package eu.weldador.safeguarding;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import eu.weldador.safeguarding.utils.BaseActivity;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdatesActivity extends BaseActivity {

    private WebView urlWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setLayout(R.layout.activity_updates);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.latest_updates));

        urlWebView = (WebView) findViewById(R.id.webview);

        Observable<retrofit2.Response<String>> call = apiService.getUpdates();
        subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<retrofit2.Response<String>>() {
                    @Override
                    public void onCompleted() {
                        Log.d("SAFE", "response completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("SAFE", "response error: "+ e.getMessage());
                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        // This logs the Response object's string form, not the HTML body.
                        Log.d("SAFE", "response: " + stringResponse);
                        // JavaScript is switched on inside onNext, just before the content is
                        // loaded.
                        urlWebView.getSettings().setJavaScriptEnabled(true);
                        // The base URL is null, so unlike PolicyActivity, relative links and
                        // images do not resolve against the site host.
                        urlWebView.loadDataWithBaseURL(null, stringResponse.body(), "text/html", "utf-8", null);
                    }
                });
    }
}
