/*
 * Keeps BankServiceDetailActivity's tab indicator and currentPage in step with the pager. Only
 * page selection matters; scroll events are ignored.
 */
package com.android.wangcai.activity;

import android.support.v4.view.ViewPager;

/**
 * 银行服务详情界面，电话/短信页切换监听器：移动滑动块并记录当前页。
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final BankServiceDetailActivity activity;

    PageChangeListener(BankServiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Must run before currentPage is overwritten, since it needs the previous page; moving
        // from 0 to 1 animates from 0 to 1.
        activity.animateTabMove(activity.currentPage, position, 2);
        activity.currentPage = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
