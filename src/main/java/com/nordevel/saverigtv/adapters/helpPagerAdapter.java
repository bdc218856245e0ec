/*
 * Pages through a fixed array of layout resource IDs, inflating one view per position and adding
 * it to the pager container. The inflated view itself is the page key, so isViewFromObject is an
 * identity check and destroyItem casts the key back to a View to remove it.
 */
package com.nordevel.saverigtv.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class helpPagerAdapter extends android.support.v4.view.PagerAdapter {

    private int[] layouts;
    private LayoutInflater inflater;
    private Context context;

    public helpPagerAdapter(Context context, int[] layouts) {
        this.context = context;
        this.layouts = layouts;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty array yields a pager with no pages.
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(layouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        // The base class's destroyItem throws when called, so the page is only removed here.
        container.removeView(view);
    }
}
