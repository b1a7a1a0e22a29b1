/*
 * Receives SmsParser's events during a scan and drives SmsScanActivity. Progress events update the
 * progress display and the sample text. Completion marks the scan done, hides the sample area and
 * shows either the no-result state or the found cards with an entry button.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.R;
import com.android.wangcai.sms.SmsParser;
import com.android.wangcai.util.PreferenceStore;

import java.util.List;

/**
 * 扫描进行时的回调
 *
 */
class SmsScanFirstCallback implements SmsParser.ParseListener {
    final SmsScanActivity activity;


    SmsScanFirstCallback(SmsScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int phase, int percent, String msg) {
        // While scanning, progress uses state 0, and a sample message is shown for the current
        // phase.
        activity.showScanProgress(SmsScanActivity.STATE_WORKING, phase, percent);
        // Each progress event replaces the sample with the message for its phase.
        activity.showSmsSample(phase, msg);
    }

    @Override
    public void onComplete(int phase, int total,
                           List<String> result) {
        // The scan is marked done even when nothing was found, so the welcome screen skips
        // scanning next time.
        PreferenceStore.setScanDone(activity.getApplicationContext(), true);
        // The sample area is hidden whether or not anything was found.
        activity.findViewById(R.id.scan_sms_show_layout).setVisibility(View.GONE);
        if (total == 0) {// 扫描中没找到任何短信
            activity.showScanState(SmsScanActivity.STATE_NO_RESULT);
            activity.showScanProgress(SmsScanActivity.STATE_NO_RESULT, 0, 0);
            activity.showNoResult();
        } else {
            activity.showScanState(SmsScanActivity.STATE_HAS_RESULT);
            // On success, the progress display gets the total found instead of a percentage.
            activity.showScanProgress(SmsScanActivity.STATE_HAS_RESULT, phase, total);// 扫描完成
            // The result strings are passed to showCards unchanged.
            activity.showCards(result);
            activity.showEntryButton();
        }
    }
}
