/*
 * Pull-to-refresh callbacks for ApplyForCreditCardActivity's list: pulling down does nothing,
 * while reaching the end logs a debug line and asks the activity to loadData again.
 */
package com.android.wangcai.activity;

import com.android.wangcai.util.Logger;
import com.android.wangcai.widget.PullToRefreshListView;

class ApplyForCreditCardRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    final ApplyForCreditCardActivity activity;


    ApplyForCreditCardRefreshListener(ApplyForCreditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        Logger.debug("ApplyForCreditCardActivity", "onLoadMore");
        activity.loadData();
    }
}
