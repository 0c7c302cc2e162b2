/*
 * Exercises searching under Robolectric, from the home screen and from a toolbar search view. It
 * covers empty results, refusals for a short term, a broken portal reply and a missing network,
 * and repeated searches on the results screen. It also covers downloading a result, up navigation
 * and the logging of a network failure.
 */
package eu.weldador.safeguarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import eu.weldador.safeguarding.adapters.SearchAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends PortalTest {

    /**
     * A null active network makes Utils.isNetworkAvailable false, so the service interceptor
     * refuses every request.
     */
    private static void networkOff() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.article_title)).getText().toString();
    }

    /** Searches from the toolbar while the portal's data is broken, and waits for the failure toast. */
    private static void failedToolbarSearch(Activity activity, String term) throws Exception {
        Path guidance = portalData("guidance.json");
        byte[] json = Files.readAllBytes(guidance);
        try {
            // A lone brace cannot be parsed as JSON, so the call fails and the term is reported as
            // having no result.
            Files.write(guidance, "{".getBytes(StandardCharsets.UTF_8));
            searchFromToolbar(activity, term);
            await(() -> ("No result for this term(s): " + term).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the original bytes, since the portal copy is shared across tests.
            Files.write(guidance, json);
        }
    }

    @Test
    public void noResultShowsToastAndHidesCount() throws Exception {
        SearchActivity results = searchFromHome("zzzz");
        // No match gives a toast, hides the count block and leaves the adapter empty.
        assertEquals("No result for this term(s): zzzz", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, results.findViewById(R.id.search_num_block).getVisibility());
        assertEquals(0, list(results).getAdapter().getItemCount());
    }

    @Test
    public void toolbarSearchOpensResults() throws Exception {
        // UpdatesActivity serves as a screen that has the toolbar search view.
        UpdatesActivity updates = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
        searchFromToolbar(updates, "recruitment");
        SearchActivity results = next(updates, SearchActivity.class);
        assertEquals("Search: recruitment", results.getSupportActionBar().getTitle());
        assertEquals("Safer Recruitment Checklist", title(list(results).getChildAt(0)));
    }

    @Test
    public void toolbarSearchRefusesShortTermNoNetworkAndFailedCall() throws Exception {
        UpdatesActivity updates = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
        // A three-character term is refused with a toast.
        searchFromToolbar(updates, "abc");
        assertEquals("Search term is too short", ShadowToast.getTextOfLatestToast());

        failedToolbarSearch(updates, "recruitment");

        // From here on requests fail offline: the dialog must end up closed and no results screen
        // is started.
        networkOff();
        searchFromToolbar(updates, "recruitment");
        assertEquals("No network connection!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(updates).getNextStartedActivity());
    }

    @Test
    public void searchAgainReplacesTheList() throws Exception {
        SearchActivity results = searchFromHome("concern");
        assertEquals(2, list(results).getAdapter().getItemCount());
        searchFromToolbar(results, "recruitment");
        // A second search on the results screen replaces its list in place; the test waits until
        // only one row remains.
        await(() -> list(results).getAdapter().getItemCount() == 1);
        assertEquals("Safer Recruitment Checklist", title(list(results).getChildAt(0)));

        // A later failed search must still give the no-result toast on this screen.
        failedToolbarSearch(results, "procedures");
    }

    @Test
    public void resultDownloadsAndOpens() throws Exception {
        grantStorage();
        SearchActivity results = searchFromHome("recruitment");
        list(results).getChildAt(0).performClick();
        Intent[] view = new Intent[1];
        await(() -> (view[0] = shadowOf(results).getNextStartedActivity()) != null);
        File file = local("safer-recruitment.txt");
        assertEquals(file.getAbsolutePath(), view[0].getData().getPath());
        assertTrue(file.exists());
        // After the download, the adapter's item is marked downloaded.
        assertTrue(((SearchAdapter) list(results).getAdapter()).getItem(0).is_downloaded());
    }

    @Test
    public void upClosesSearchViewFirstThenTheScreen() {
        UpdatesActivity updates = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
        MaterialSearchView searchView = openSearch(updates);
        // The first up press only closes the open search view; the second finishes the activity.
        updates.onSupportNavigateUp();
        assertFalse(searchView.isSearchOpen());
        assertFalse(updates.isFinishing());
        updates.onSupportNavigateUp();
        assertTrue(updates.isFinishing());
    }

    @Test
    public void noNetworkReachesDefaultSubscriberAndScreenStays() throws Exception {
        networkOff();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_policy).performClick();
        ArticleActivity articles = next(main, ArticleActivity.class);
        // The offline failure reaches DefaultSubscriber, which logs under the PRIMA tag; the test
        // checks the first entry's text and that the screen stays open.
        await(() -> ShadowLog.getLogsForTag("PRIMA").size() > 0);
        assertEquals("HttpException Error: Nincs elérhető wifi vagy mobil hálózat!", ShadowLog.getLogsForTag("PRIMA").get(0).msg);
        assertFalse(articles.isFinishing());
    }
}
