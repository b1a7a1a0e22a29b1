package com.android.wangcai.activity;

import com.android.wangcai.sms.SmsParser;

class SmsScanTaskRunnable implements Runnable {
    final SmsScanActivity activity;
    final SmsParser scanner;


    SmsScanTaskRunnable(SmsScanActivity activity, SmsParser scanner) {
        this.activity = activity;
        this.scanner = scanner;
    }

    @Override
    public void run() {
        // Performs a full parse; SmsScanBackgroundRunnable calls parseNew instead.
        scanner.parse(activity);
    }
}
