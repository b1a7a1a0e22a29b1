/*
 * Calls loadBanks, then posts a BankChooseRefreshTask to BankChooseActivity.handler, so the list
 * and search are built from the loaded banks.
 */
package com.android.wangcai.activity;

/**
 * 更新银行界面，读取银行信息异步任务。
 */
class BankChooseLoadTask implements Runnable {
	final BankChooseActivity activity;

	BankChooseLoadTask(BankChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadBanks();
		BankChooseActivity.handler.post(new BankChooseRefreshTask(this));
	}
}
