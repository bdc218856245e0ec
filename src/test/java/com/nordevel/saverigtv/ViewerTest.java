/*
 * Robolectric tests of the Viewer screen, built from a Result that points at a local HttpServer.
 * setUp serves three random bodies of different sizes, so a swapped file fails the byte
 * comparison. The download type in Prefrences picks the save path. Type 2 shows a dialog and
 * writes the bytes itself with progress. With no type saved, a DownloadManager request is
 * enqueued, and a completion receiver later moves the finished file from the storage root into
 * Utils.getDirectory(). For that second path, enqueued and complete play the system's part, and
 * LegacyStorageRequest lets the request accept the app's folder.
 */
package com.nordevel.saverigtv;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nordevel.saverigtv.models.Result;
import com.nordevel.saverigtv.prefrences.Prefrences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        for (String path : new String[]{"/v/clip.mp4", "/p/bob.jpg", "/t/thumb.jpeg"}) {
            // Sizes and seeds come from the map's size: the video gets 20000 bytes from seed 0,
            // the profile 20001 from seed 1 and the thumbnail 20002 from seed 2.
            byte[] body = new byte[20000 + files.size()];
            new Random(files.size()).nextBytes(body);
            files.put(path, body);
        }
        // Binds to a free port, so URLs must be built with TestSupport.url.
        server = TestSupport.serve(files);
    }

    @After
    public void tearDown() {
        // Stopping at once frees the port and the server thread before the next test.
        server.stop(0);
    }

    private Viewer open(String video) {
        // The Result takes the name, video, profile picture and thumbnail URLs in that order.
        Result result = new Result("bob", video, TestSupport.url(server, "/p/bob.jpg"), TestSupport.url(server, "/t/thumb.jpeg"));
        Intent intent = new Intent(app, Viewer.class).putExtra("data", result);
        return Robolectric.buildActivity(Viewer.class, intent).setup().get();
    }

    @Test
    public void showsTheResultAndHidesTheLoaderOncePrepared() throws Exception {
        Viewer viewer = open(TestSupport.url(server, "/v/clip.mp4"));

        assertEquals("bob", ((TextView) viewer.findViewById(R.id.username)).getText().toString());
        // Glide stores its request as the view's tag, so a tag means a load was started.
        assertNotNull("Glide's request", viewer.findViewById(R.id.profile_image_d).getTag());
        VideoView video = viewer.findViewById(R.id.videoView);
        assertEquals(TestSupport.url(server, "/v/clip.mp4"), shadowOf(video).getVideoURIString());
        View loader = viewer.findViewById(R.id.iv);
        // The loader stays visible until the video reports it is prepared.
        assertEquals(View.VISIBLE, loader.getVisibility());
        shadowOf(video).getOnPreparedListener().onPrepared(TestSupport.preparedPlayer());
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void saveWithoutPermissionOnlyAsks() {
        Viewer viewer = open(TestSupport.url(server, "/v/clip.mp4"));
        Object previous = null;
        for (int button : new int[]{R.id.videoDownloadBtn, R.id.profile, R.id.thumbnail}) {
            viewer.findViewById(button).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(viewer).getLastRequestedPermission();
            // assertNotSame shows that each click makes a new request instead of reusing the last
            // one.
            assertNotSame(previous, asked);
            assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            previous = asked;
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        // Without the permission nothing is shown or enqueued, and the save folder is not even
        // created.
        assertFalse(new File(Utils.getDirectory()).exists());
    }

    @Test
    public void dialogModeSavesEachFileUnderViewersName() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Type 2 selects the in-app dialog path.
        Prefrences.getInstance(app).saveDownloadingType(2);
        Viewer viewer = open(TestSupport.url(server, "/v/clip.mp4"));
        int[] buttons = {R.id.videoDownloadBtn, R.id.profile, R.id.thumbnail};
        // A .jpeg URL is an image too, saved as .jpg as on the DownloadManager path.
        String[][] cases = {{"/v/clip.mp4", ".mp4"}, {"/p/bob.jpg", ".jpg"}, {"/t/thumb.jpeg", ".jpg"}};
        for (int i = 0; i < buttons.length; i++) {
            viewer.findViewById(buttons[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView title = dialog.findViewById(R.id.title_download);
            // The title reads "Downloading -> " followed by the file name, so the name is taken
            // from the text after that prefix.
            String name = title.getText().toString().substring("Downloading -> ".length());
            // The name is "@_bob", an optional minus sign, digits and then the extension, for
            // example @_bob-123.mp4.
            assertTrue(name, name.matches("@_bob-?\\d+\\" + cases[i][1]));

            View done = dialog.findViewById(R.id.checkImg);
            // The download runs on a background thread, so the main looper is idled until the
            // check icon appears.
            TestSupport.idleUntil(() -> done.getVisibility() == View.VISIBLE);

            byte[] body = files.get(cases[i][0]);
            assertEquals("Downloaded -> " + name, title.getText().toString());
            // Progress ends at the byte count, for example 20000 for the video.
            assertEquals(body.length, ((CircularProgressBar) dialog.findViewById(R.id.progress)).getProgress(), 0);
            assertArrayEquals(body, Files.readAllBytes(new File(Utils.getDirectory(), name).toPath()));
        }
    }

    @Test
    public void dialogModeShowsTheErrorOfAFailedUrl() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Prefrences.getInstance(app).saveDownloadingType(2);
        // This path is not served, so the server answers 404.
        Viewer viewer = open(TestSupport.url(server, "/v/missing.mp4"));

        viewer.findViewById(R.id.videoDownloadBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View error = dialog.findViewById(R.id.ErrorImg);
        TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);

        // The error text shown in the title carries the HTTP status.
        assertTrue(((TextView) dialog.findViewById(R.id.title_download)).getText().toString().contains("404"));
        assertEquals(View.GONE, dialog.findViewById(R.id.checkImg).getVisibility());
        // list() returning an empty array shows the folder exists but that no partial file was
        // left in it.
        assertEquals(0, new File(Utils.getDirectory()).list().length);
        dialog.findViewById(R.id.closeDialog).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * On the device an app that targets SDK 28 keeps legacy storage, so DownloadManager takes any
     * folder under the storage root; Robolectric's request checks for a standard folder as for
     * newer targets.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric puts the real Request here, so the setter can return it for chaining.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String subPath) {
            // Places the file under the public directory for the given type without the
            // standard-folder check.
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(type), subPath);
            return request;
        }
    }

    /** Ids of the requests enqueued so far, oldest first. */
    private long[] enqueued() {
        Cursor cursor = app.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        long[] ids = new long[cursor.getCount()];
        // Copies the id column from each row in cursor order.
        for (int i = 0; cursor.moveToNext(); i++) ids[i] = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        return ids;
    }

    /** Plays the system's part: the file at the storage root, the status, the completion broadcast. */
    private File complete(long id, int status, byte[] body) throws Exception {
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        File root = new File(Environment.getExternalStorageDirectory(), shadowOf(request).getTitle().toString());
        // A null body leaves no file behind, which models a download whose file is missing.
        if (body != null) Files.write(root.toPath(), body);
        shadowOf(request).setStatus(status);
        // This is the broadcast the app's receiver handles; the looper is idled next to deliver
        // it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void notificationModeEnqueuesAndTheReceiverMovesTheFinishedFile() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        String video = TestSupport.url(server, "/v/clip.mp4");
        Viewer viewer = open(video);

        viewer.findViewById(R.id.videoDownloadBtn).performClick();
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // One click makes exactly one request, and its URI is the video URL unchanged.
        assertEquals(1, downloads.getRequestCount());
        long id = enqueued()[0];
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(video, shadowOf(request).getUri().toString());
        String name = shadowOf(request).getTitle().toString();
        assertTrue(name, name.matches("@_bob-?\\d+\\.mp4"));
        // The system shows its own notification while the download runs.
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, shadowOf(request).getNotificationVisibility());
        // The save folder is created when the request is enqueued, before any file arrives.
        assertTrue(new File(Utils.getDirectory()).isDirectory());

        File root = complete(id, DownloadManager.STATUS_SUCCESSFUL, files.get("/v/clip.mp4"));

        File saved = new File(Utils.getDirectory(), name);
        // The file is moved, not copied: the root copy is gone and the saved copy has the served
        // bytes.
        assertFalse(root.exists());
        assertArrayEquals(files.get("/v/clip.mp4"), Files.readAllBytes(saved.toPath()));
        // A media scan broadcast is sent for the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(saved), scan.getData());
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The completion notification is titled "Downloaded " plus the file name.
        assertEquals("Downloaded " + name, done.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void failedOrMissingDownloadMovesNothing() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Viewer viewer = open(TestSupport.url(server, "/v/clip.mp4"));
        viewer.findViewById(R.id.videoDownloadBtn).performClick();
        // Two requests are enqueued: the video first, then the profile picture.
        viewer.findViewById(R.id.profile).performClick();

        long[] ids = enqueued();
        // A failed status leaves its file at the root untouched.
        File failed = complete(ids[0], DownloadManager.STATUS_FAILED, files.get("/v/clip.mp4"));
        // A success with no file present moves nothing.
        complete(ids[1], DownloadManager.STATUS_SUCCESSFUL, null);

        assertTrue(failed.exists());
        assertEquals(0, new File(Utils.getDirectory()).list().length);
        // Neither case posts a completion notification.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void utilsNamesMoreUrlsAsImagesThanViewer() {
        // Utils names a .jpeg URL with a .jpg extension and keeps .mp4 for a video URL.
        assertTrue(Utils.generateFileName("bob", "http://host/t/thumb.jpeg").matches("@_bob-?\\d+\\.jpg"));
        assertTrue(Utils.generateFileName("bob", "http://host/v/clip.mp4").matches("@_bob-?\\d+\\.mp4"));
    }
}
