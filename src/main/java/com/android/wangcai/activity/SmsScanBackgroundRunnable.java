package com.android.wangcai.activity;

import com.android.wangcai.sms.SmsParser;

class SmsScanBackgroundRunnable implements Runnable {
    final SmsScanActivity activity;
    final SmsParser scanner;


    SmsScanBackgroundRunnable(SmsScanActivity activity, SmsParser scanner) {
        this.activity = activity;
        this.scanner = scanner;
    }

    @Override
    public void run() {
        // Calls parseNew rather than the full parse done by SmsScanTaskRunnable.
        scanner.parseNew(activity);
    }
}
