package com.android.wangcai.activity;

import android.widget.CompoundButton;

class RepaymentReminderSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final RepaymentReminderAcitivity activity;


    RepaymentReminderSwitchListener(RepaymentReminderAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This switch saves the reminder setting, gates the sound switch, and shows or hides the
        // reminder views.
        activity.setReminderEnabled(isChecked);
        activity.soundSwitch.setEnabled(isChecked);
        activity.setViewsVisible(isChecked);
    }
}
