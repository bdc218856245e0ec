/*
 * Robolectric tests for three screens. detailed picks a VideoView or an image view from the
 * extension of its "data" path. downloadType loads the saved download type into two radio buttons
 * and writes it back from its save menu item. VideoDisplayer plays its "videoUrl" argument and
 * hides its loader once the video is prepared. Prefrences is reset before each test because
 * downloadType reads it through its singleton.
 */
package com.nordevel.saverigtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.nordevel.saverigtv.fragments.VideoDisplayer;
import com.nordevel.saverigtv.prefrences.Prefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * Builds detailed through setup() with the file path in the "data" extra.
     */
    private detailed detail(String path) {
        Intent intent = new Intent(app, detailed.class).putExtra("data", path);
        return Robolectric.buildActivity(detailed.class, intent).setup().get();
    }

    @Test
    public void detailPlaysVideosAndShowsOtherFilesAsImages() throws Exception {
        // An .mp4 path is played, not opened as an image; the file does not have to exist for the
        // path to be set.
        detailed video = detail("/sdcard/IGTV Saver/@_bob1.mp4");
        assertEquals(View.GONE, video.findViewById(R.id.myZoomageView).getVisibility());
        VideoView player = video.findViewById(R.id.videoView_);
        assertEquals("/sdcard/IGTV Saver/@_bob1.mp4", shadowOf(player).getVideoPath());
        // When playback finishes the activity closes.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());

        File file = new File(app.getCacheDir(), "@_bob2.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 4×4 PNG under a .jpg name, so decoding yields a drawable; any
            // extension other than .mp4 goes down the image path.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        detailed image = detail(file.getAbsolutePath());
        assertEquals(View.GONE, image.findViewById(R.id.video_layout).getVisibility());
        assertNotNull(((ImageView) image.findViewById(R.id.myZoomageView)).getDrawable());
        // The hoemup view closes the image screen.
        image.findViewById(R.id.hoemup).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void downloadTypeFromTheMenuShowsAndSavesTheType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.download_type);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(downloadType.class.getName(), intent.getComponent().getClassName());

        // Type 2 is shown by the dialog button and type 1 by the notification button.
        Prefrences.getInstance(app).saveDownloadingType(2);
        downloadType screen = Robolectric.buildActivity(downloadType.class, intent).setup().get();
        RadioButton notification = screen.findViewById(R.id.notiBtn);
        RadioButton dialog = screen.findViewById(R.id.dialogBtn);
        assertTrue(dialog.isChecked());
        assertFalse(notification.isChecked());

        notification.performClick();
        // Nothing is stored until the save item is chosen; it writes the checked button's type and
        // shows a toast.
        shadowOf(screen).clickMenuItem(R.id.save);
        assertEquals(1, Prefrences.getInstance(app).getChoosenDownloadType());
        assertEquals("Saved Successfuly", ShadowToast.getTextOfLatestToast());

        dialog.performClick();
        shadowOf(screen).clickMenuItem(R.id.save);
        assertEquals(2, Prefrences.getInstance(app).getChoosenDownloadType());
    }

    @Test
    public void videoDisplayerPlaysItsArgumentAndHidesTheLoaderOncePrepared() throws Exception {
        // A plain FragmentActivity hosts the fragment without the rest of the app.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoDisplayer withUrl = new VideoDisplayer();
        Bundle arguments = new Bundle();
        arguments.putString("videoUrl", "http://127.0.0.1:1/v/clip.mp4");
        withUrl.setArguments(arguments);
        VideoDisplayer without = new VideoDisplayer();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, withUrl).add(android.R.id.content, without).commitNow();

        VideoView video = withUrl.getView().findViewById(R.id.videoPlayer);
        assertEquals("http://127.0.0.1:1/v/clip.mp4", shadowOf(video).getVideoURIString());
        // A prepared player is passed to the listener, as VideoView would pass it, to reach the
        // hide step.
        shadowOf(video).getOnPreparedListener().onPrepared(TestSupport.preparedPlayer());
        assertEquals(View.GONE, withUrl.getView().findViewById(R.id.progressAnimation).getVisibility());

        // Without a "videoUrl" argument no prepared listener is set, so the loader stays visible.
        assertNull(shadowOf((VideoView) without.getView().findViewById(R.id.videoPlayer)).getOnPreparedListener());
        assertEquals(View.VISIBLE, without.getView().findViewById(R.id.progressAnimation).getVisibility());
    }
}
