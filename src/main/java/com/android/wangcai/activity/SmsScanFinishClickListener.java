/*
 * Click listener whose only action is to finish SmsScanActivity, returning to the screen below it.
 */
package com.android.wangcai.activity;

import android.view.View;

class SmsScanFinishClickListener implements View.OnClickListener {
    final SmsScanActivity activity;


    SmsScanFinishClickListener(SmsScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
