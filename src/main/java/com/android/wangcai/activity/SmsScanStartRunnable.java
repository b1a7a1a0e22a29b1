/*
 * Runnable wrapper around SmsScanActivity.startScan, so the scan can be posted as a task.
 */
package com.android.wangcai.activity;

class SmsScanStartRunnable implements Runnable {
    final SmsScanActivity activity;


    SmsScanStartRunnable(SmsScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startScan();
    }
}
