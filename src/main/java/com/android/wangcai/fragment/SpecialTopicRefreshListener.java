package com.android.wangcai.fragment;

import com.android.wangcai.widget.PullToRefreshListView;

/**
 * Pull handlers for SpecialTopicFragment; they write its package-private state directly.
 */
class SpecialTopicRefreshListener implements PullToRefreshListView.PullToRefreshListener {

    final SpecialTopicFragment fragment;

    SpecialTopicRefreshListener(SpecialTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshing = true;
        // A refresh restarts from the first page.
        fragment.page = 0;
        fragment.loadData(true,fragment.page,1);
        fragment.fromCache = false;
    }

    @Override
    public void onLoadMore() {
        fragment.loadingMore = true;
        // Pre-increment advances page before the request; for example, page 0 requests page 1.
        // onTaskResult (non-zero status) and onTaskFailed lower it again if that page fails.
        fragment.loadData(false,++(fragment.page),1);
        fragment.fromCache = false;
    }

}
