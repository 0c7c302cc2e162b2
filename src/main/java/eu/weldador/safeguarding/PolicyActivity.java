/*
 * Fetches the policy page as an HTML string and shows it in a WebView with JavaScript enabled,
 * using the updates layout. The WebViewClient is set before the request starts, so every link the
 * page follows is handed off. Errors from the request are only logged, and the view stays empty.
 */
package eu.weldador.safeguarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.weldador.safeguarding.utils.BaseActivity;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PolicyActivity extends BaseActivity {

    private WebView urlWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setLayout(R.layout.activity_updates);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.policy_title));

        urlWebView = (WebView) findViewById(R.id.webview);
        urlWebView.getSettings().setJavaScriptEnabled(true);
        // links inside the policy page open in an external browser
        urlWebView.setWebViewClient(new WebViewClient() {
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                   PolicyActivity.this.startActivity( intent );
                   // Returning true tells the WebView not to load the address itself; the
                   // ACTION_VIEW intent takes over.
                   return true;
               }
        });
        Observable<retrofit2.Response<String>> call = apiService.getPolicy();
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
                        // The site host is the base URL, so relative links and images in the HTML
                        // resolve against it. The history URL is left empty.
                        urlWebView.loadDataWithBaseURL("http://www.policy-portal.example", stringResponse.body(), "text/html", "utf-8", "");
                    }
                });
    }
}
