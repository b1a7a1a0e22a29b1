/*
 * Wraps a full SmsParser parse as a Runnable, so the caller picks the thread that runs it. The
 * scan activity is passed to the parse as its argument.
 */
package com.android.wangcai.activity;

import com.android.wangcai.sms.SmsParser;

class SmsScanFirstRunnable implements Runnable {
    final SmsScanActivity activity;
    final SmsParser scanner;


    SmsScanFirstRunnable(SmsScanActivity activity, SmsParser scanner) {
        this.activity = activity;
        this.scanner = scanner;
    }

    @Override
    public void run() {
        // Performs a full parse; SmsScanRescanRunnable calls parseNew instead.
        scanner.parse(activity);
    }
}
