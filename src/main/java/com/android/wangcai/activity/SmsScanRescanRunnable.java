/*
 * Wraps SmsParser.parseNew on the scan activity as a Runnable for a rescan, so the caller chooses
 * the thread; it keeps no state beyond its two references.
 */
package com.android.wangcai.activity;

import com.android.wangcai.sms.SmsParser;

class SmsScanRescanRunnable implements Runnable {
    final SmsScanActivity activity;
    final SmsParser scanner;


    SmsScanRescanRunnable(SmsScanActivity activity, SmsParser scanner) {
        this.activity = activity;
        this.scanner = scanner;
    }

    @Override
    public void run() {
        // Calls parseNew rather than the full parse done by SmsScanFirstRunnable.
        scanner.parseNew(activity);
    }
}
