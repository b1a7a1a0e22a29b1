/*
 * Calls loadCards, then posts a BankCardRefreshTask to BankCardActivity.handler, so showCards runs
 * only after loading completes.
 */
package com.android.wangcai.activity;

/**
 * 银行卡界面，读取银行卡信息异步任务。
 */
class BankCardLoadTask implements Runnable {
	final BankCardActivity activity;

	BankCardLoadTask(BankCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCards();
		BankCardActivity.handler.post(new BankCardRefreshTask(this));
	}
}
