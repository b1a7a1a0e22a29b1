/*
 * Handles the days-after-statement choice of ChooseRepaymentDateActivity: it stores the count as a
 * negative number, shows it and checks the matching option.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

class RepaymentDayItemClickListener implements AdapterView.OnItemClickListener {
	final ChooseRepaymentDateActivity activity;

	RepaymentDayItemClickListener(ChooseRepaymentDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.daysDialog.dismiss();
		// Stored negative: -n means n days after the statement day (position 0 is 1 day).
		activity.selectedDays = -(position + 1);
		// The label shows the positive count; position 2 shows 3 while selectedDays is -3.
		activity.daysText.setText((position + 1) + "");
		// onCheckedChanged then unchecks the other two options.
		activity.lateRadio.setChecked(true);
	}
}
