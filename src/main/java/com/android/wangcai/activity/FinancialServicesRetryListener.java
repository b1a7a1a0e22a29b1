/*
 * Wait view callback for FinancialServicesActivity: tapping retry calls the activity's
 * loadServices again.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.widget.WaitView;

class FinancialServicesRetryListener implements WaitView.WaitViewCallback {
    final FinancialServicesActivity activity;


    FinancialServicesRetryListener(FinancialServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry(View v) {
        activity.loadServices();
    }
}
