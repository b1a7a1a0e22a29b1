package com.android.wangcai.activity;

import android.widget.CompoundButton;

class RepaymentReminderSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final RepaymentReminderAcitivity activity;


    RepaymentReminderSwitchListener(RepaymentReminderAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // This switch saves the reminder setting, gates the sound switch, and shows or hides the
        // reminder views.
        activity.setReminderEnabled(arg1);
        activity.soundSwitch.setEnabled(arg1);
        activity.setViewsVisible(arg1);
    }
}
