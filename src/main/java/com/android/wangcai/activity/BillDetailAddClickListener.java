/*
 * Starts adding a bill from the period detail screen for the same card.
 */
package com.android.wangcai.activity;

import android.view.View;

import java.util.Calendar;

/**
 * 账单周期详情界面，标题栏"添加"按钮的监听器，添加的账单默认在周期开始的月份。
 */
class BillDetailAddClickListener implements View.OnClickListener {
	final BillDetailActivity activity;

	BillDetailAddClickListener(BillDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(activity.startTime);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; a period starting in March
		// passes 3.
		AddBillActivity.launch(activity, activity.cardInfo, start.get(Calendar.MONTH) + 1);
	}
}
