/*
 * Supplies a ViewPager with a ready-made list of page views instead of building pages itself.
 * instantiateItem attaches the page view and returns that same view as the page key.
 * isViewFromObject compares that key by identity, and destroyItem detaches the view. After
 * setPages, notifyDataSetChanged rebuilds every page because getItemPosition reports all keys as
 * gone.
 */
package com.android.wangcai.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.wangcai.util.Logger;

import java.util.List;

/**
 * 简单的ViewPager的数据Adapter
 */
public class SimplePagerAdapter extends PagerAdapter {
    
    /**
     * Must not be null, because getCount reads it directly.
     */
    private List<View> pages;
    
    private static final String TAG = "SimplePagerAdapter";

    public SimplePagerAdapter(final List<View> pages) {
        this.pages = pages;
    }

    public void setPages(final List<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(final View container) {}

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A view can have only one parent, so a page must be detached by destroyItem before it is
        // added again.
        container.addView(pages.get(position));
        Logger.debug(TAG, "instantiateItem index:" + position + " data count:" + container.getChildCount());
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        // No state is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(final View container) {}

    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }

    public List<View> getPages() {
        return pages;
    }

}
