/*
 * Click listener for the day picker list of AddBillActivity: it closes the day dialog, records the
 * chosen day and updates the day label.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

class AddBillDayItemClickListener implements AdapterView.OnItemClickListener {
    final AddBillActivity activity;
    final String suffix;


    AddBillDayItemClickListener(AddBillActivity activity, String suffix) {
        this.activity = activity;
        this.suffix = suffix;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        activity.dayDialog.dismiss();
        // List positions are zero-based, so position 0 becomes day 1 and position 4 becomes day 5,
        // shown as the number followed by the suffix given at construction.
        activity.day = position + 1;
        activity.dayTv.setText(activity.day + suffix);
    }
}
