/*
 * Handles the fixed-day choice of ChooseRepaymentDateActivity: it stores the day of the month,
 * shows its label and checks the fixed-day option.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

class RepaymentDateItemClickListener implements AdapterView.OnItemClickListener {
	final ChooseRepaymentDateActivity activity;

	RepaymentDateItemClickListener(ChooseRepaymentDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.fixedDayDialog.dismiss();
		// Position 0 is the 1st of the month.
		activity.selectedDate = position + 1;
		// dayOptions uses the same position, so the label matches the stored day.
		activity.fixedDayText.setText(activity.dayOptions[position]);
		// onCheckedChanged then unchecks the other two options.
		activity.fixedDayRadio.setChecked(true);
	}
}
