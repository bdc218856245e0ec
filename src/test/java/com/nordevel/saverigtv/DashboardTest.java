/*
 * Robolectric tests of the Dashboard tab of MainActivity and of the backgroundDownloader service.
 * They cover checking a typed link, fetching a page from a local HttpServer and opening Viewer
 * with the parsed Result, the help screens, and the switch that starts or stops the service. The
 * switch saves its state through Prefrences and needs the storage permission. Each test first
 * clears the app's singletons, starts its activity with setup(), lets background work finish
 * through TestSupport.finishAsyncTasks, and then checks the progress dialog and the next started
 * activity or service.
 */
package com.nordevel.saverigtv;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevel.saverigtv.models.Result;
import com.nordevel.saverigtv.prefrences.Prefrences;
import com.nordevel.saverigtv.service.backgroundDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Holds an og:video meta tag and a script object with the owner, thumbnail and sponsor fields
     * that the extraction reads; pageWithoutItsFieldsOpensNothing removes one of these by string
     * replacement. Its URLs point at port 1 and are only compared as strings here.
     */
    private static final String PAGE = "<html><head>"
            + "<meta property=\"og:video\" content=\"http://127.0.0.1:1/v/clip.mp4\">"
            + "<script>{\"edge_media_to_sponsor_user\":{\"edges\":[]},\"owner\":{\"username\":\"bob\","
            + "\"profile_pic_url\":\"http://127.0.0.1:1/p/bob.jpg\",\"id\":\"7\"},"
            + "\"display_url\":\"http://127.0.0.1:1/t/thumb.jpg\",\"is_video\":true}</script>"
            + "</head><body></body></html>";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the static Prefrences and Downloader_BG instances, so an instance built on an
        // earlier test's Application is not reused.
        TestSupport.resetSingletons();
    }

    @Test
    public void typedLinkIsCheckedThenExtracted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.inputField);
        View get = activity.findViewById(R.id.downloadBtn);

        // With the field empty, the click sets the "Required." error and goes no further.
        get.performClick();
        assertEquals("Required.", input.getError().toString());
        input.setText("https://www.example.com/p/ABC/");
        get.performClick();
        // A host that does not match the expected link form gets "Not a valid URL.", and no
        // progress dialog is shown (checked next).
        assertEquals("Not a valid URL.", input.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // Nothing listens on port 1, so the page cannot be fetched.
        input.setText("https://127.0.0.1:1/instagram.com/tv/ABC/");
        // This link passes the check and opens the progress dialog, but the fetch then fails.
        get.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.finishAsyncTasks();
        // After the failed fetch the test expects the dialog to remain showing and no Viewer to be
        // started.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchLinkIsExtractedAndOpensViewer() throws Exception {
        // Only /tv/ABC/ is served; any other path would get a 404.
        HttpServer server = TestSupport.serve(Collections.singletonMap("/tv/ABC/", PAGE.getBytes(StandardCharsets.UTF_8)));
        try {
            Intent launch = new Intent(app, MainActivity.class).putExtra("URL", TestSupport.url(server, "/tv/ABC/"));
            // The link arrives as the "URL" extra, and MainActivity starts the fetch during setup
            // without a click; the dialog is already showing on the next line.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            TestSupport.finishAsyncTasks();

            assertFalse(dialog.isShowing());
            // On success the input field is cleared before Viewer opens.
            assertEquals("", ((EditText) activity.findViewById(R.id.inputField)).getText().toString());
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(Viewer.class.getName(), viewer.getComponent().getClassName());
            // Viewer receives the parsed page as the Serializable "data" extra; each getter below
            // is matched against the values in PAGE.
            Result result = (Result) viewer.getSerializableExtra("data");
            assertEquals("bob", result.getName());
            assertEquals("http://127.0.0.1:1/v/clip.mp4", result.getVideoURL());
            assertEquals("http://127.0.0.1:1/p/bob.jpg", result.getProfileURL());
            assertEquals("http://127.0.0.1:1/t/thumb.jpg", result.getThumbnailURL());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pageWithoutItsFieldsOpensNothing() throws Exception {
        Map<String, byte[]> pages = new HashMap<>();
        // Renaming the sponsor key leaves the script without a field the parser looks for; the
        // test calls this page private.
        pages.put("/tv/private/", PAGE.replace("edge_media_to_sponsor_user", "edge_media_preview_like").getBytes(StandardCharsets.UTF_8));
        // Turning og:video into og:image removes the video URL.
        pages.put("/tv/novideo/", PAGE.replace("og:video", "og:image").getBytes(StandardCharsets.UTF_8));
        HttpServer server = TestSupport.serve(pages);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // HashMap order is unspecified, so each path builds its own activity and nothing
            // relies on the order.
            for (String path : pages.keySet()) {
                Intent launch = new Intent(app, MainActivity.class).putExtra("URL", TestSupport.url(server, path));
                MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
                TestSupport.finishAsyncTasks();

                // The dialog from this iteration stays open and nothing is started, which is how a
                // page with a missing field ends.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop(0);
        }
    }

    @Test
    public void helpIconsOpenTheirTwoPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows are indexed by type minus one: type 1 expects lay__1 and lay__2, and type 2 expects
        // lay_1 and lay_2.
        int[][] pages = {{R.layout.lay__1, R.layout.lay__2}, {R.layout.lay_1, R.layout.lay_2}};
        for (int type = 1; type <= 2; type++) {
            // Icon h1 sends type 1 and icon h2 sends type 2 in the "type" extra.
            activity.findViewById(type == 1 ? R.id.h1 : R.id.h2).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(type, intent.getIntExtra("type", 0));

            help screen = Robolectric.buildActivity(help.class, intent).setup().get();
            ViewPager pager = screen.findViewById(R.id.mv);
            assertEquals(2, pager.getAdapter().getCount());
            for (int page = 0; page < 2; page++) {
                // Inflates the expected page on its own and compares its text with the pager's
                // child at the same index.
                TextView expected = (TextView) LayoutInflater.from(screen).inflate(pages[type - 1][page], null);
                assertEquals(expected.getText(), ((TextView) pager.getChildAt(page)).getText());
            }
        }
    }

    @Test
    public void switchStartsAndStopsTheServiceAndIsRestored() {
        // Granting the permission first lets the click go ahead instead of requesting it.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SwitchCompat switchBtn = controller.get().findViewById(R.id.switchBtn);

        switchBtn.performClick();
        assertEquals(backgroundDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(new Prefrences(app).getServiceSavedState());

        switchBtn.performClick();
        assertEquals(backgroundDownloader.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(new Prefrences(app).getServiceSavedState());

        // Writing true behind the activity's back and then pausing and resuming shows that the
        // switch reads the saved state again in onResume.
        new Prefrences(app).SaveServiceStatus(true);
        controller.pause().resume();
        assertTrue(switchBtn.isChecked());
    }

    @Test
    public void switchWithoutPermissionAsksAndStaysOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchCompat switchBtn = activity.findViewById(R.id.switchBtn);

        switchBtn.performClick();

        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(switchBtn.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        // The "ServiceState" preferences file stays empty, so a refused click writes no state at
        // all.
        assertTrue(app.getSharedPreferences("ServiceState", 0).getAll().isEmpty());
    }

    @Test
    public void serviceOpensCopiedIgtvLinksUntilDestroyed() {
        // create() alone, with no start command, is enough to post the ongoing notification and
        // begin watching the clipboard.
        ServiceController<backgroundDownloader> controller = Robolectric.buildService(backgroundDownloader.class).create();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);

        // Text that is not a matching link starts nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "just some text"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The query string is cut off, so "?igshid=x" does not reach the "URL" extra.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/tv/ABC/?igshid=x"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.instagram.com/tv/ABC/", intent.getStringExtra("URL"));
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Setting the state to true just before destroy shows that destroy itself writes false.
        new Prefrences(app).SaveServiceStatus(true);
        controller.destroy();
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(new Prefrences(app).getServiceSavedState());
        // Once the service is destroyed, even a matching link starts nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/tv/DEF/"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
