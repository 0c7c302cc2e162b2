package eu.weldador.safeguarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

/** Starts the portal stand-in in stubs/ once for the JVM, on a copy of stubs/data that tests may change. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    @BeforeClass
    public static void startPortal() throws Exception {
        if (System.getProperty("portal.copy") == null) {
            Path from = Paths.get(System.getProperty("portal.data"));
            Path copy = Files.createTempDirectory("portal");
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, copy.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Portal.start(copy.toString(), System.getProperty("portal.keystore"));
            System.setProperty("portal.copy", copy.toString());
        }
    }

    /** The app's download folder, as DownloadActivity names it. */
    static File local(String name) {
        return new File(Environment.getExternalStorageDirectory(), "eu.weldador.safeguarding/" + name);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Path portalData(String name) {
        return Paths.get(System.getProperty("portal.copy"), name);
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for from to start an activity of the given type, and starts it as the app would. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Types term into the home screen's search field and taps the search icon. */
    static SearchActivity searchFromHome(String term) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.search)).setText(term);
        main.findViewById(R.id.btn_search).performClick();
        return next(main, SearchActivity.class);
    }

    /** Opens the toolbar's search view from its menu item. */
    static MaterialSearchView openSearch(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        MaterialSearchView searchView = activity.findViewById(R.id.search_view);
        assertTrue(searchView.isSearchOpen());
        return searchView;
    }

    /** Types query into the toolbar's search view and submits it. */
    static void searchFromToolbar(Activity activity, String query) {
        EditText input = (EditText) openSearch(activity).getChildAt(0);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.article_recycle);
        assertNotNull(list.getAdapter());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }
}
