/*
 * Checks the home screen under Robolectric: the search hint behaviour, the visible buttons, a
 * search from the home field that opens results with the matched term in bold, and the refusal of
 * a short term entered with the Enter key.
 */
package eu.weldador.safeguarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PortalTest {

    /**
     * Builds the activity from the package's launch intent, as the launcher would start it.
     */
    private MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("eu.weldador.safeguarding");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void startShowsHomeScreen() {
        MainActivity main = start();
        EditText search = main.findViewById(R.id.search);
        // The focus listener is called directly: the hint shows while the field is unfocused and
        // is cleared on focus.
        search.getOnFocusChangeListener().onFocusChange(search, false);
        assertEquals("Search documents", search.getHint().toString());
        search.getOnFocusChangeListener().onFocusChange(search, true);
        assertEquals("", search.getHint().toString());
        // All four home actions, including cache cleaning, must be visible.
        for (int id : new int[]{R.id.btn_policy, R.id.btn_latest, R.id.btn_search, R.id.clean_cache}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void searchIconOpensResults() throws Exception {
        SearchActivity results = searchFromHome("concern");
        // The progress dialog must be closed once the results are shown.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals("Search: concern", results.getSupportActionBar().getTitle());
        // Two documents match the term in the portal data.
        assertEquals("Number of results: 2", ((TextView) results.findViewById(R.id.search_num)).getText().toString());
        View row = list(results).getChildAt(0);
        assertEquals("Child Protection Procedures", ((TextView) row.findViewById(R.id.article_title)).getText().toString());
        assertEquals("2026-03-02", ((TextView) row.findViewById(R.id.article_date)).getText().toString());
        Spanned description = (Spanned) ((TextView) row.findViewById(R.id.article_subtitle)).getText();
        // The first bold span in the subtitle must cover exactly the searched word.
        StyleSpan bold = description.getSpans(0, description.length(), StyleSpan.class)[0];
        assertEquals("concern", description.subSequence(description.getSpanStart(bold), description.getSpanEnd(bold)).toString());
    }

    @Test
    public void shortTermOnEnterOnlyShowsToast() {
        MainActivity main = start();
        EditText search = main.findViewById(R.id.search);
        search.setText("abc");
        // Enter on a three-character term gives the too-short toast and starts no activity.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Search term is too short", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
