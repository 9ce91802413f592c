/*
 * Covers two menu actions of WatchActivity. Capture saves a snapshot into the app's external
 * pictures directory and reports it by toast and a media-scan broadcast; search finishes the watch
 * screen and opens SearchActivity for recorded playback. Results are read from saved files,
 * toasts, broadcasts, dialogs and the ShadowRSearcher attached to the search screen's searcher.
 * The last test opens SearchActivity directly to see how it reports a failed login.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.zennenor.android.stubs.AppDriver;
import com.zennenor.android.stubs.ShadowRSearcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WatchCaptureSearchTest {
    private File pictures;

    @Before
    public void setUp() throws Exception {
        WatchTestSupport.standardSites();
        pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void captureWritesTheImageUnderTheSiteKeyAndToldTheMediaScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WatchActivity watch = WatchTestSupport.open("Main Office").get();
        shadowOf(watch).clickMenuItem(1010);
        // Saving finishes after the menu call returns, so the test polls for up to 5000 ms until
        // the first toast, which shows the saved path.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        File image = pictures.listFiles()[0];
        // The space in the site key becomes an underscore in the file-name prefix.
        assertTrue(image.getName().startsWith("Main_Office_"));
        assertTrue(image.length() > 0);
        assertEquals(image.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The media-scan request must be the first broadcast, so nothing may broadcast before it
        // in this test.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // About two seconds later a second toast replaces the path with the saved message.
        WatchTestSupport.idle(2100);
        assertEquals("The image is saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedStoragePermissionSavesNothing() {
        // No storage permission is granted, so a denial dialog appears and the directory stays
        // empty or absent, in which case list returns null.
        WatchActivity watch = WatchTestSupport.open("Main Office").get();
        shadowOf(watch).clickMenuItem(1010);
        WatchTestSupport.idle(500);
        assertEquals("Permission denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(pictures.list() == null || pictures.list().length == 0);
    }

    @Test
    public void searchClosesTheWatchScreenAndPlaysTheCameraAtTheRecorder() {
        WatchActivity watch = WatchTestSupport.open("Main Office").get();
        watch.findViewById(11213211).performClick();
        WatchTestSupport.idle(300);
        shadowOf(watch).clickMenuItem(1000);
        // Choosing search finishes the watch screen at once, before SearchActivity runs.
        assertTrue(watch.isFinishing());
        Intent intent = shadowOf(watch).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("INITIAL_LAYOUT", -1));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The first TextView under the content frame is the status line; the test waits until
        // playback fills it in.
        AppDriver.waitFor(() -> ((TextView) WatchTestSupport.find(search.getWindow().getDecorView().findViewById(android.R.id.content),
                TextView.class)).getText().length() > 0, 5000);
        // The searcher plays camera index 0, which the label shows one-based as Play 1.
        assertEquals("Play 1: 2026-12-01 10:30:00", ((TextView) WatchTestSupport.find(
                search.getWindow().getDecorView().findViewById(android.R.id.content), TextView.class)).getText().toString());
        ShadowRSearcher searcher = Shadow.extract(search.getSearcher());
        assertEquals(0, searcher.getPlayingCamera());
        // Back clears the searcher's recorder and moves its playing camera away from 0.
        search.onBackPressed();
        assertNull(searcher.getRecorder());
        assertFalse(searcher.getPlayingCamera() == 0);
    }

    @Test
    public void searchReportsAWrongPassword() throws Exception {
        WatchTestSupport.sites(WatchTestSupport.site("Main Office", "127.0.0.1", "wrong"));
        // Opens search straight away with the same extras SiteListActivity sends; with the wrong
        // password it reports -2, while the watch screen reports 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("SITE_INFO_SITEKEY", "Main Office").putExtra("HOST_INFO_TYPE", "DEVICE");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TextView status = WatchTestSupport.find(search.getWindow().getDecorView().findViewById(android.R.id.content), TextView.class);
        AppDriver.waitFor(() -> status.getText().length() > 0, 5000);
        assertEquals("Cannot connect to the site (-2).", status.getText().toString());
    }
}
