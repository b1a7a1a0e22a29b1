package com.android.wangcai.activity;

import android.widget.CompoundButton;

class RepaymentReminderCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RepaymentReminderAcitivity activity;


    RepaymentReminderCheckListener(RepaymentReminderAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        // Stores the sound flag only; no views change here.
        activity.setSoundEnabled(isChecked);
    }
}
