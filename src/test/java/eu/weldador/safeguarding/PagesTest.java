/*
 * Checks the two web screens: the latest-updates and policy screens both load the portal's HTML
 * into a WebView, and the policy page hands links out as an external view intent.
 */
package eu.weldador.safeguarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class PagesTest extends PortalTest {

    /**
     * Reads the expected HTML from the portal data copy.
     */
    private static String page(String name) throws Exception {
        return new String(Files.readAllBytes(portalData(name)), StandardCharsets.UTF_8);
    }

    @Test
    public void latestUpdatesShowsThePortalPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_latest).performClick();
        UpdatesActivity updates = next(main, UpdatesActivity.class);
        assertEquals("Latest updates", updates.getSupportActionBar().getTitle());
        ShadowWebView web = shadowOf((WebView) updates.findViewById(R.id.webview));
        // Loading is asynchronous, so the test waits for loadDataWithBaseURL.
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(page("latestupdates.html"), web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void policyPageLoadsWithBaseUrlAndSendsLinksOut() throws Exception {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        assertEquals("Policy", policy.getSupportActionBar().getTitle());
        WebView webView = policy.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        // The base URL lets relative links in the page resolve against the portal host.
        assertEquals("http://www.policy-portal.example", web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(page("policydocument.html"), web.getLastLoadDataWithBaseURL().data);

        String link = "http://www.policy-portal.example/images/Pdfs/Standards/Safeguarding%20Children%20Policy.pdf";
        // Calling the client's override with a PDF link must start a view intent that carries the
        // same URL.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, link);
        Intent view = shadowOf(policy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }
}
