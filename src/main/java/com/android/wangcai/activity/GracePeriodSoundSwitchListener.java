/*
 * Passes each change of GracePeriodReminderActivity's sound check box to setSoundEnabled, with the
 * new checked state as the only input.
 */
package com.android.wangcai.activity;

import android.widget.CompoundButton;

class GracePeriodSoundSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final GracePeriodReminderActivity activity;


    GracePeriodSoundSwitchListener(GracePeriodReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the sound preference; the grace-period switch controls whether this box is
        // enabled.
        activity.setSoundEnabled(isChecked);
    }
}
