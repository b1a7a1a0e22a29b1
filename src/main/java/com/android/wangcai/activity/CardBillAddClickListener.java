/*
 * Opens AddBillActivity for CardBillActivity's card when no bills exist.
 */
package com.android.wangcai.activity;

import android.view.View;

/**
 * 按月账单界面，没有账单时"我要添加账单"按钮的监听器。
 */
class CardBillAddClickListener implements View.OnClickListener {
	final CardBillActivity activity;

	CardBillAddClickListener(CardBillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Passes month 0, as BillAddClickListener does, rather than a month from 1 to 12.
		AddBillActivity.launch(activity, activity.card, 0);
	}
}
