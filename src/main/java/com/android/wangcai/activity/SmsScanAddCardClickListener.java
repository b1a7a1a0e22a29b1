/*
 * Click listener that opens AddBankCardActivity from SmsScanActivity for a result, using the
 * activity's scanRequestCode so the returning result can be matched.
 */
package com.android.wangcai.activity;

import android.content.Intent;
import android.view.View;

class SmsScanAddCardClickListener implements View.OnClickListener {
    final SmsScanActivity activity;


    SmsScanAddCardClickListener(SmsScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AddBankCardActivity.class);
        activity.startActivityForResult(intent, activity.scanRequestCode);
    }
}
