package com.android.wangcai.activity;

import android.widget.CompoundButton;

class GracePeriodCheckListener implements CompoundButton.OnCheckedChangeListener {
    final GracePeriodReminderActivity activity;


    GracePeriodCheckListener(GracePeriodReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the sound preference; the grace-period switch controls whether this box is
        // enabled.
        activity.setSoundEnabled(isChecked);
    }
}
