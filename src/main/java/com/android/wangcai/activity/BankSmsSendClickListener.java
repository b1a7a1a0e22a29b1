/*
 * Forwards each click on the view it is attached to to the activity's sendSms, and keeps no state
 * of its own.
 */
package com.android.wangcai.activity;

import android.view.View;

/**
 * 银行短信界面，发送短信点击事件监听器。
 */
class BankSmsSendClickListener implements View.OnClickListener {
	final BankSmsSendActivity activity;

	BankSmsSendClickListener(BankSmsSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendSms();
	}
}
