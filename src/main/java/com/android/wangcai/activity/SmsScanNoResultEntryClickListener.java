/*
 * Click listener for the no-result screen's entry view; it keeps the scan activity and forwards
 * every click to its openMain method.
 */
package com.android.wangcai.activity;

import android.view.View;

class SmsScanNoResultEntryClickListener implements View.OnClickListener {
    final SmsScanActivity activity;


    SmsScanNoResultEntryClickListener(SmsScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The entry tap on the no-result screen goes to openMain, the same as the start button.
        activity.openMain();
    }
}
