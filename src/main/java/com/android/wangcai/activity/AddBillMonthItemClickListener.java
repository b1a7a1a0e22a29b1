/*
 * Click listener for the month picker of AddBillActivity: it stores the chosen 1-based month and
 * updates its label, then lowers an already chosen day that the new month does not have.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.R;

import java.util.Calendar;

class AddBillMonthItemClickListener implements AdapterView.OnItemClickListener {
    final AddBillActivity activity;
    final String suffix;


    AddBillMonthItemClickListener(AddBillActivity activity, String suffix) {
        this.activity = activity;
        this.suffix = suffix;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        activity.monthDialog.dismiss();
        activity.month = position + 1;
        activity.monthTv.setText(activity.month + suffix);
        //days gt 28 days lt 1 month
        if (activity.day > 28) {
            // Only days 29 to 31 can be missing from a month, so smaller days skip this check.
            Calendar date = Calendar.getInstance();
            date.set(Calendar.DAY_OF_MONTH, 1);
            // activity.month is 1-based and Calendar months are 0-based, so this lands on the
            // first of the following month, and stepping back one day gives the last day of the
            // chosen month in the current year, e.g. month 2 gives 1 March and then 28 or 29
            // February.
            date.set(Calendar.MONTH, activity.month);
            date.add(Calendar.DAY_OF_MONTH, -1);
            if (activity.day > date.get(Calendar.DAY_OF_MONTH)) {
                activity.day = date.get(Calendar.DAY_OF_MONTH);
                activity.dayTv.setText(activity.day + activity.getString(R.string.sun));
            }
        }
    }
}
