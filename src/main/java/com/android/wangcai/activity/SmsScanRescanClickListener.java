package com.android.wangcai.activity;

import android.view.View;

class SmsScanRescanClickListener implements View.OnClickListener {
    final SmsScanActivity activity;


    SmsScanRescanClickListener(SmsScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The rescan tap goes to openMain, the same as the start button.
        activity.openMain();
    }
}
