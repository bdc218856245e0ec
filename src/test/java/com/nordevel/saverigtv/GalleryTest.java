/*
 * Robolectric tests of MainActivity's Gallery tab, which lists the files in Utils.getDirectory().
 * save writes three-byte files with a chosen modified time, which sets their order. openGallery
 * switches the pager to the second page and waits for the folder scan. menu() rebuilds the options
 * menu on each call, so the items it finds show the current selection state. The tests cover
 * newest-first order, the video badge, opening detailed, long-press selection with Delete and
 * Close, and asking for the storage permission.
 */
package com.nordevel.saverigtv;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All tests share the save folder the app itself reads.
     */
    private final File folder = new File(Utils.getDirectory());
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    private File save(String name, long modified) throws Exception {
        // The folder may not exist yet, so it is created before the first write.
        folder.mkdirs();
        File file = Files.write(new File(folder, name).toPath(), new byte[]{1, 2, 3}).toFile();
        // The modified time sets the order: for example 2_000_000 is newer than 1_000_000, so
        // @_bob2.jpg is listed at position 0.
        file.setLastModified(modified);
        return file;
    }

    private void openGallery() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.finishAsyncTasks();
        grid = activity.findViewById(R.id.gridView);
    }

    private View cell(int position, int id) {
        // Passing null as convertView builds a fresh cell, so it shows the adapter's current state
        // for that position.
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    /** The options menu as the action bar would build it now. */
    private RoboMenu menu() {
        RoboMenu menu = new RoboMenu(activity);
        // Calls the activity's menu callback directly, so items that appear only during selection
        // are added or left out as they would be now.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private void select(RoboMenu menu, int item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
    }

    @Test
    public void listsNewestFirstWithBadgesAndOpensDetail() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        File video = save("@_bob1.mp4", 1_000_000L);
        File image = save("@_bob2.jpg", 2_000_000L);
        openGallery();

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(image.getAbsolutePath(), grid.getItemAtPosition(0));
        View imageCell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, imageCell.findViewById(R.id.ifVideo).getVisibility());
        // The grid hands the image's cell back for the video when it recycles.
        View videoCell = grid.getAdapter().getView(1, imageCell, grid);
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.ifVideo).getVisibility());

        // Position 1 is the older video, and outside selection mode a click opens detailed with
        // its path.
        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(detailed.class.getName(), detail.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), detail.getStringExtra("data"));
    }

    @Test
    public void longPressSelectsThenDeletesAfterYes() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        File video = save("@_bob1.mp4", 1_000_000L);
        File image = save("@_bob2.jpg", 2_000_000L);
        openGallery();
        // Delete is not in the menu until something is selected.
        assertNull(menu().findItem(R.id.delete));

        // A long press on position 0 starts selection mode with the image selected.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // Two clicks on position 1 select and then unselect the video, so only the image stays
        // selected and no detail screen opens.
        grid.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, cell(0, R.id.seleter).getVisibility());
        assertEquals(View.GONE, cell(1, R.id.seleter).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        select(menu(), R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Delete ?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // "No" deletes nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(image.exists() && video.exists());

        select(menu(), R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.finishAsyncTasks();
        assertTrue(!image.exists() && video.exists());
        assertEquals("Files Deleted Successfuly !", ShadowToast.getTextOfLatestToast());
        // The list is rescanned and the menu leaves selection mode once the files are gone.
        assertEquals(1, grid.getAdapter().getCount());
        assertNull(menu().findItem(R.id.delete));
    }

    @Test
    public void closeLeavesSelection() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        save("@_bob1.mp4", 1_000_000L);
        openGallery();
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(View.VISIBLE, cell(0, R.id.seleter).getVisibility());

        // Close clears every mark and removes its own menu item.
        select(menu(), R.id.close);

        assertEquals(View.GONE, cell(0, R.id.seleter).getVisibility());
        assertNull(menu().findItem(R.id.close));
    }

    @Test
    public void withoutPermissionAsksAndRescansOnceGranted() throws Exception {
        openGallery();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Without the permission the scan is skipped and the grid keeps no adapter.
        assertNull("no save folder: nothing listed", grid.getAdapter());

        // The file is written before the grant, so the rescan after the grant is what lists it.
        save("@_bob1.mp4", 1_000_000L);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Replays the request's own code, as the system would report a granted permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.finishAsyncTasks();
        assertNotNull(grid.getAdapter());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
