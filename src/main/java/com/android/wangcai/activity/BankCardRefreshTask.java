/*
 * Posted by BankCardLoadTask; reaches the activity through that task and redisplays the cards it
 * already loaded.
 */
package com.android.wangcai.activity;

/**
 * 银行卡界面，更新银行卡信息异步任务，负责重新展示银行卡信息。
 */
class BankCardRefreshTask implements Runnable {
	final BankCardLoadTask loadTask;

	BankCardRefreshTask(BankCardLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public void run() {
		loadTask.activity.showCards();
	}
}
