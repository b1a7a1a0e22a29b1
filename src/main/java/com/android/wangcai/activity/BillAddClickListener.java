/*
 * Opens AddBillActivity for the card that BillActivity shows.
 */
package com.android.wangcai.activity;

import android.view.View;

/**
 * 账单界面，没有账单时"我要添加账单"按钮的监听器。
 */
class BillAddClickListener implements View.OnClickListener {
	final BillActivity activity;

	BillAddClickListener(BillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Passes month 0, whereas BillDetailAddClickListener passes 1 to 12.
		AddBillActivity.launch(activity, activity.cardInfo, 0);
	}
}
