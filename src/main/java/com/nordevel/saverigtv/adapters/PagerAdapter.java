/*
 * Supplies the two tabs of a fragment pager: position 0 builds a new main fragment titled
 * Dashboard, and position 1 builds a new downloaded fragment titled Gallery. As a state pager
 * adapter, it lets the pager create and drop these fragments as pages move in and out of range.
 */
package com.nordevel.saverigtv.adapters;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nordevel.saverigtv.fragments.downloaded;
import com.nordevel.saverigtv.fragments.main;

public class PagerAdapter extends FragmentStatePagerAdapter {
    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {

        switch (i) {
            case 0: {
               return new main();
            }
            case 1: {
                return new downloaded();
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public int getCount() {
        // The pager asks only for positions below this count, so the null and empty-title defaults
        // are not reached in normal paging.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return "Dashboard";
            }
            case 1: {
                return "Gallery";
            }
            default: {
                return "";
            }
        }
    }
}
