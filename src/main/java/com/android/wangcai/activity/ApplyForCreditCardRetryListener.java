/*
 * Wait view callback for ApplyForCreditCardActivity: tapping retry calls the activity's loadData,
 * the same call the load-more callback uses.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.widget.WaitView;

class ApplyForCreditCardRetryListener implements WaitView.WaitViewCallback {
    final ApplyForCreditCardActivity activity;


    ApplyForCreditCardRetryListener(ApplyForCreditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry(View v) {
        activity.loadData();
    }
}
