/*
 * Switch listener on SmsReminderActivity: it saves the on/off state through saveReminderEnabled
 * and enables the sound switch only while the reminder is on.
 */
package com.android.wangcai.activity;

import android.widget.CompoundButton;

class SmsReminderSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SmsReminderActivity activity;


    SmsReminderSwitchListener(SmsReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.saveReminderEnabled(isChecked);
        activity.soundSwitch.setEnabled(isChecked);
    }
}
