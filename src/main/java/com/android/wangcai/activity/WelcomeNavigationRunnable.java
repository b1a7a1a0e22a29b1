/*
 * Picks the welcome screen's next destination and then finishes it, and it does nothing when the
 * activity is already finishing.
 */
package com.android.wangcai.activity;

import android.content.Intent;

import com.android.wangcai.util.PreferenceStore;

class WelcomeNavigationRunnable implements Runnable {
    final WelcomeActivity activity;


    WelcomeNavigationRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            // Checks run in order: until isScanDone is true, SmsScanActivity opens in
            // STATE_SCANNING whatever the login state. After that, isLogin leads to LoginActivity
            // with TYPE_LAUNCH, and otherwise MainActivity opens directly.
            if (!PreferenceStore.isScanDone(activity.getApplicationContext())) {
                SmsScanActivity.launch(activity, SmsScanActivity.STATE_SCANNING);
            } else if (PreferenceStore.isLogin(activity.getApplicationContext())) {
                Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                intent.putExtra("type", LoginActivity.TYPE_LAUNCH);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
            }
            activity.finish();
        }
    }
}
