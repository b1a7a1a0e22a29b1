/*
 * Click listener for the remind time list in RepaymentReminderAcitivity: it closes the dialog,
 * stores and records the chosen value, and shows the option's text.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.util.PreferenceStore;

class RepaymentRemindTimeItemClickListener implements AdapterView.OnItemClickListener {
    final RepaymentReminderAcitivity activity;


    RepaymentRemindTimeItemClickListener(RepaymentReminderAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        activity.timeDialog.dismiss();
        // Positions are offset by 6, so position 0 is stored as 6 and position 3 as 9, and the
        // same offset value is recorded under set_remind_time.
        PreferenceStore.setRepaymentTimes(activity, position + 6);
        activity.timeText.setText(activity.timeOptions[position]);
        activity.saveReminderValue("set_remind_time", (position + 6) + "");
    }
}
