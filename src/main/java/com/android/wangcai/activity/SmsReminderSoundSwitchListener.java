/*
 * Passes each change of SmsReminderActivity's sound check box to saveSoundEnabled, with the new
 * checked state as the only input.
 */
package com.android.wangcai.activity;

import android.widget.CompoundButton;

class SmsReminderSoundSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SmsReminderActivity activity;


    SmsReminderSoundSwitchListener(SmsReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the sound choice; the box is editable only while reminders are on.
        activity.saveSoundEnabled(isChecked);
    }
}
