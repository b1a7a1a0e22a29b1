/*
 * Pull-to-refresh callbacks for TopicDetailActivity, sharing pageIndex and the refreshing,
 * loadingMore and fromCache flags with the activity.
 */
package com.android.wangcai.activity;

import com.android.wangcai.util.Logger;
import com.android.wangcai.widget.PullToRefreshListView;

class TopicDetailRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    final TopicDetailActivity activity;


    TopicDetailRefreshListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 0 and passes true to loadTopic. Load more increments pageIndex
        // first and passes false, so repeated calls ask for pages 1, 2, 3 and so on, and both
        // paths clear fromCache after the call.
        activity.refreshing = true;
        activity.pageIndex = 0;
        activity.loadTopic(true, activity.pageIndex, 1L);
        activity.fromCache = false;
    }

    @Override
    public void onLoadMore() {
        Logger.debug("TopicContentActivity", "onLoadMore");
        activity.loadingMore = true;
        activity.pageIndex++;
        activity.loadTopic(false, activity.pageIndex, 1L);
        activity.fromCache = false;
    }
}
