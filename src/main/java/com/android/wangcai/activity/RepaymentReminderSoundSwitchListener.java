/*
 * Passes each change of RepaymentReminderAcitivity's sound check box to setSoundEnabled, with the
 * new checked state as the only input.
 */
package com.android.wangcai.activity;

import android.widget.CompoundButton;

class RepaymentReminderSoundSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final RepaymentReminderAcitivity activity;


    RepaymentReminderSoundSwitchListener(RepaymentReminderAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the sound flag only; no views change here.
        activity.setSoundEnabled(isChecked);
    }
}
