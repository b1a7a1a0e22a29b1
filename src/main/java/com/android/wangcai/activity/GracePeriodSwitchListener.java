/*
 * Switch listener on GracePeriodReminderActivity: it passes the new state to setReminderEnabled
 * and enables the sound switch only while the reminder is on.
 */
package com.android.wangcai.activity;

import android.widget.CompoundButton;

class GracePeriodSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final GracePeriodReminderActivity activity;


    GracePeriodSwitchListener(GracePeriodReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setReminderEnabled(isChecked);
        activity.soundSwitch.setEnabled(isChecked);
    }
}
