/*
 * Handles a tap in the statement day picker of ChooseStatementDateActivity: it closes the picker,
 * records the chosen day, shows its label and checks the fixed-date radio button.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

class StatementDateItemClickListener implements AdapterView.OnItemClickListener {
	final ChooseStatementDateActivity activity;

	StatementDateItemClickListener(ChooseStatementDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.dayPickerDialog.dismiss();
		// Position 0 is the 1st of the month.
		activity.selectedDay = position + 1;
		// dayOptions must have an entry for every row position the picker shows.
		activity.fixedDateText.setText(activity.dayOptions[position]);
		// onCheckedChanged then unchecks the end-of-month option.
		activity.fixedDateRadio.setChecked(true);
	}
}
