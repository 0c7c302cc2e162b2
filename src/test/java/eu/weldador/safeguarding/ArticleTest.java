/*
 * Walks the policy screens end to end under Robolectric against the portal that PortalTest starts:
 * the article list, a category's documents, downloading and opening files, storage permission
 * handling and cache cleaning. The helpers articles and category reach each screen the way a user
 * would, by clicking and then building the started activity with next. Tests that change the
 * shared portal data restore it in finally blocks, because every test class in the JVM reads the
 * same copy.
 */
package eu.weldador.safeguarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.weldador.safeguarding.utils.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends PortalTest {

    private static final String PROCEDURES = "Child Protection Procedures.pdf";

    /**
     * Waits until the list has an adapter, so later list() calls pass their non-null check.
     */
    private ArticleActivity articles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_policy).performClick();
        ArticleActivity articles = next(main, ArticleActivity.class);
        await(() -> ((RecyclerView) articles.findViewById(R.id.article_recycle)).getAdapter() != null);
        return articles;
    }

    /**
     * Row 0 is the policy card, so row 1 is the first category; clicking it opens the Child
     * Protection detail screen.
     */
    private ArticleDetailActivity category(ArticleActivity articles) throws Exception {
        list(articles).getChildAt(1).performClick();
        return next(articles, ArticleDetailActivity.class);
    }

    /**
     * Checks that the view intent points at the local file by comparing the URI path with the
     * absolute path, and checks its MIME type.
     */
    private static void assertViews(Intent intent, File file, String type) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(file.getAbsolutePath(), intent.getData().getPath());
        assertEquals(type, intent.getType());
    }

    @Test
    public void policyListShowsPolicyThenCategories() throws Exception {
        RecyclerView list = list(articles());
        // One policy card is followed by two categories, each category in its own card colour.
        assertEquals(3, list.getAdapter().getItemCount());
        View policy = list.getChildAt(0);
        assertEquals("Policy Document", ((TextView) policy.findViewById(R.id.article_title)).getText().toString());
        assertEquals(Color.parseColor("#1F6048"), ((CardView) policy.findViewById(R.id.article_card)).getCardBackgroundColor().getDefaultColor());
        View category = list.getChildAt(2);
        assertEquals("Adults at Risk", ((TextView) category.findViewById(R.id.article_title)).getText().toString());
        assertEquals("Guidance for vulnerable adults", ((TextView) category.findViewById(R.id.article_subtitle)).getText().toString());
        assertEquals(Color.parseColor("#1565C0"), ((CardView) category.findViewById(R.id.article_card)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void policyCardDownloadsAndOpensThePdf() throws Exception {
        // Granting storage first lets the download start at once instead of asking for permission.
        grantStorage();
        ArticleActivity articles = articles();
        list(articles).getChildAt(0).performClick();
        // A one-element array lets the polling lambda keep the intent it pulled, since
        // getNextStartedActivity removes it from the queue.
        Intent[] view = new Intent[1];
        await(() -> (view[0] = shadowOf(articles).getNextStartedActivity()) != null);
        File pdf = local("Safeguarding Children Policy.pdf");
        assertViews(view[0], pdf, "application/pdf");
        // The saved file must match the portal's bytes exactly, not just exist.
        assertArrayEquals(Files.readAllBytes(portalData("images/Pdfs/Standards/Safeguarding Children Policy.pdf")), Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void categoryShowsItsFilesInItsColour() throws Exception {
        ArticleDetailActivity detail = category(articles());
        assertEquals("Child Protection", detail.getSupportActionBar().getTitle());
        assertEquals("Procedures for concerns about children", detail.getSupportActionBar().getSubtitle());
        int colour = Color.parseColor("#C62828");
        assertEquals(colour, ((ColorDrawable) detail.findViewById(R.id.toolbar).getBackground()).getColor());
        // The status bar uses the category colour darkened to 0.7 by Utils.manipulateColor.
        assertEquals(Utils.manipulateColor(colour, 0.7f), detail.getWindow().getStatusBarColor());
        RecyclerView list = list(detail);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.getChildAt(1);
        assertEquals("Safer Recruitment Checklist", ((TextView) second.findViewById(R.id.document_title)).getText().toString());
        assertEquals("2026-01-15", ((TextView) second.findViewById(R.id.document_date)).getText().toString());
        assertEquals(colour, ((CardView) second.findViewById(R.id.document_card)).getCardBackgroundColor().getDefaultColor());
        // Nothing has been downloaded for this row in this test, so its download flag stays
        // hidden.
        assertEquals(View.GONE, second.findViewById(R.id.download_flag).getVisibility());
    }

    @Test
    public void fileDownloadsOpensAndIsFlaggedUpdatedWhenThePortalDateChanges() throws Exception {
        grantStorage();
        ArticleActivity articles = articles();
        ArticleDetailActivity detail = category(articles);
        list(detail).getChildAt(0).performClick();
        // Idling the main looper lets the progress dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Child Protection Procedures", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        Intent[] view = new Intent[1];
        await(() -> (view[0] = shadowOf(detail).getNextStartedActivity()) != null);
        // By the time the view intent is sent, the dialog is closed and its bar is at 100.
        assertFalse(dialog.isShowing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        assertViews(view[0], local(PROCEDURES), "application/pdf");
        assertTrue(local(PROCEDURES).exists());
        assertEquals(View.VISIBLE, list(detail).getChildAt(0).findViewById(R.id.download_flag).getVisibility());
        // The file was just downloaded, so the portal date matches the saved one and no update is
        // flagged.
        assertEquals(View.GONE, list(detail).getChildAt(0).findViewById(R.id.update_flag).getVisibility());

        Path guidance = portalData("guidance.json");
        String json = new String(Files.readAllBytes(guidance), StandardCharsets.UTF_8);
        try {
            // Changes this document's date in the portal data while the local copy keeps the old
            // one, so the rebuilt list must flag the row as both downloaded and updateable.
            Files.write(guidance, json.replace("2026-03-02", "2026-04-01").getBytes(StandardCharsets.UTF_8));
            // The whole path is walked again so that the list is fetched with the new date.
            View again = list(category(articles())).getChildAt(0);
            assertEquals(View.VISIBLE, again.findViewById(R.id.download_flag).getVisibility());
            assertEquals(View.VISIBLE, again.findViewById(R.id.update_flag).getVisibility());
        } finally {
            // Restores the JSON because the portal copy is shared by all tests in the JVM.
            Files.write(guidance, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void failedDownloadClosesTheDialogWithAToast() throws Exception {
        grantStorage();
        ArticleDetailActivity detail = category(articles());
        // Moving the served file away makes the portal fail this download; the finally block moves
        // it back.
        Path file = portalData("docs/safer-recruitment.txt");
        Path away = portalData("safer-recruitment.away");
        Files.move(file, away);
        try {
            list(detail).getChildAt(1).performClick();
            await(() -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Files.move(away, file);
        }
    }

    @Test
    public void downloadedFileOpensOrToastsWithoutHandler() throws Exception {
        // A one-byte file in the download folder is enough for the row to count as downloaded, so
        // a click opens it directly without downloading.
        local(PROCEDURES).getParentFile().mkdirs();
        Files.write(local(PROCEDURES).toPath(), new byte[]{1});
        ArticleDetailActivity detail = category(articles());
        View row = list(detail).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_flag).getVisibility());
        row.performClick();
        assertViews(shadowOf(detail).getNextStartedActivity(), local(PROCEDURES), "application/pdf");

        // With activity checking on, startActivity fails when nothing resolves the intent, and the
        // app reports that with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.performClick();
        assertEquals("No handler for this type of file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageAndResumesWhenGrantedAfterRecreation() throws Exception {
        ArticleActivity articles = articles();
        list(articles).getChildAt(1).performClick();
        // Built through a controller so that the same activity can be recreated later.
        ActivityController<ArticleDetailActivity> controller = Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(articles).getNextStartedActivity()).setup();
        list(controller.get()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Without the grant, permission is only requested and no file is written.
        assertFalse(local("safer-recruitment.txt").exists());

        // Recreation must bring back the pending document's dialog with the same title.
        ArticleDetailActivity detail = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Safer Recruitment Checklist", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        grantStorage();
        // Delivers the grant to the recreated instance, which resumes the pending download.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent[] view = new Intent[1];
        // Started intents other than a view intent are skipped until the file is opened.
        await(() -> (view[0] = shadowOf(detail).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
        // A .txt download is opened as text/plain.
        assertViews(view[0], local("safer-recruitment.txt"), "text/plain");
        assertTrue(local("safer-recruitment.txt").exists());
    }

    @Test
    public void cleanCacheDeletesDownloads() throws Exception {
        // Puts a file in the download folder so the clean-cache button has something to remove.
        local(PROCEDURES).getParentFile().mkdirs();
        Files.write(local(PROCEDURES).toPath(), new byte[]{1});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.clean_cache).performClick();
        assertFalse(local(PROCEDURES).exists());
        assertEquals("File cache is cleaned!", ShadowToast.getTextOfLatestToast());
    }
}
