/*
 * Parse listener for a rescan. Each progress event updates the working progress bar and the sample
 * SMS preview. Completion hides the preview, switches to the has-result state and shows the rescan
 * button.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.R;
import com.android.wangcai.sms.SmsParser;

import java.util.List;

class SmsScanRescanCallback implements SmsParser.ParseListener {
    final SmsScanActivity activity;


    SmsScanRescanCallback(SmsScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int phase, int percent, String msg) {
        activity.showScanProgress(SmsScanActivity.STATE_WORKING, phase, percent);
        activity.showSmsSample(phase, msg);
    }

    @Override
    public void onComplete(int phase, int total,
                           List<String> result) {
        // Unlike the first-scan callback, this one neither marks the scan done nor checks for zero
        // results; it always offers a rescan.
        activity.findViewById(R.id.scan_sms_show_layout).setVisibility(View.GONE);
        activity.showScanState(SmsScanActivity.STATE_HAS_RESULT);
        // The parser's total is passed in the slot where onProgress passes a percent.
        activity.showScanProgress(SmsScanActivity.STATE_HAS_RESULT, phase, total);// 扫描完成
        activity.showReScanButton();
    }
}
