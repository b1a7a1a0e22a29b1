/*
 * Click listener for the advance-days list in RepaymentReminderAcitivity: it closes the dialog,
 * stores the picked option, shows its text and records the value under set_advance_days.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.util.PreferenceStore;

class RepaymentAdvanceDaysItemClickListener implements AdapterView.OnItemClickListener {
    final RepaymentReminderAcitivity activity;


    RepaymentAdvanceDaysItemClickListener(RepaymentReminderAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        activity.dayDialog.dismiss();
        // The stored and recorded value is the raw zero-based position, so picking the third
        // option stores and reports 2.
        PreferenceStore.setRepaymentDays(activity, position);
        activity.dayText.setText(activity.dayOptions[position]);
        activity.saveReminderValue("set_advance_days", position + "");
    }
}
