/*
 * Feeds a view pager a fixed list of fragments and feeds the tab strip one argument row per tab.
 * The pager reads pages through getItem and getCount, and each setPrimaryItem call records the
 * page now shown so getCurrentPosition can report it.
 */
package com.android.wangcai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.android.wangcai.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FragmentTabsAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabArgsProvider {

    private ArrayList<Fragment> fragments;
    private Object[][] tabArgs;

    /**
     * Stays 0 until the pager first calls setPrimaryItem.
     */
    private int currentPosition;

    /**
     * The fragment list and argument table are stored by reference as given.
     */
    public FragmentTabsAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Object[][] tabArgs) {
        super(fm);
        this.fragments = fragments;
        this.tabArgs = tabArgs;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Recorded after the superclass has switched its primary fragment, so the value always
        // names the page the pager reported last.
        currentPosition = position;
    }

    @Override
    public Object[] getTabArgs(int position) {
    	// Returns the argument row at position, or null when there are no arguments or position is
    	// past the end.
    	return tabArgs!=null && tabArgs.length>position?tabArgs[position]:null;
    }
}
