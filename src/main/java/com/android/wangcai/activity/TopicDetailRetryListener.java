/*
 * Wait view callback for TopicDetailActivity: retry calls loadTopic with true for the current
 * pageIndex and changes neither the page nor any flag.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.widget.WaitView;

class TopicDetailRetryListener implements WaitView.WaitViewCallback {
    final TopicDetailActivity activity;


    TopicDetailRetryListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry(View v) {
        activity.loadTopic(true, activity.pageIndex, 1L);
    }
}
