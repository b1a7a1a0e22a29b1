/*
 * Footer click handler that always shows the footer loading state, but calls onLoadMore only when
 * a listener is set and no load is running. The loadingMore flag is set before that call, so
 * repeated taps are ignored.
 */
package com.android.wangcai.widget;

import android.view.View;

class PullToRefreshClickListener implements View.OnClickListener {
    final PullToRefreshListView listView;

    PullToRefreshClickListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.showFooterLoading();
        if (listView.pullToRefreshListener != null && !listView.loadingMore) {
            listView.loadingMore = true;
            listView.pullToRefreshListener.onLoadMore();
        }
    }
}
