/*
 * Retry from the failure view restarts the topic list as a refresh of page 0, so its result
 * rebuilds the list and ends the refresh.
 */
package com.android.wangcai.fragment;

import android.view.View;

import com.android.wangcai.widget.WaitView;

class SpecialTopicRetryListener implements WaitView.WaitViewCallback {

    final SpecialTopicFragment fragment;

    SpecialTopicRetryListener(SpecialTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry(View view) {
        fragment.page = 0;
        fragment.refreshing = true;
        fragment.loadData(true,fragment.page,1);
    }

}
