/*
 * Posted by BankChooseLoadTask after loading; builds the bank list and then the search box on that
 * task's activity.
 */
package com.android.wangcai.activity;

/**
 * 更新银行界面，更新银行信息异步任务，负责重新展示银行信息。
 */
class BankChooseRefreshTask implements Runnable {
	final BankChooseLoadTask loadTask;

	BankChooseRefreshTask(BankChooseLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public void run() {
		loadTask.activity.initList();
		loadTask.activity.initSearch();
	}
}
