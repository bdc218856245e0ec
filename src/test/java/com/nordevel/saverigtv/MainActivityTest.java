/*
 * A single Robolectric test checks that MainActivity's pager carries a tab strip titled Dashboard
 * and Gallery, and that the Dashboard's input field is shown at start.
 */
package com.nordevel.saverigtv;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerTabStrip;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDashboardAndGalleryTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        PagerTabStrip strip = null;
        ViewGroup pager = activity.findViewById(R.id.pager);
        // The PagerTabStrip is a child of the ViewPager, so it is found by type among the pager's
        // children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PagerTabStrip) strip = (PagerTabStrip) pager.getChildAt(i);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each child of the strip is a TextView that holds one tab title.
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("Dashboard") && titles.contains("Gallery"));
        // isShown is true only if the Dashboard page is on screen, which shows it is the starting
        // page.
        assertTrue(activity.findViewById(R.id.inputField).isShown());
    }
}
