/*
 * Click listener on SmsScanActivity whose only action is to call the activity's openMain.
 */
package com.android.wangcai.activity;

import android.view.View;

class SmsScanStartClickListener implements View.OnClickListener {
    final SmsScanActivity activity;


    SmsScanStartClickListener(SmsScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openMain();
    }
}
