/*
 * Runs on uiHandler's thread so refreshViews can touch the views.
 */
package com.android.wangcai.fragment;

/** 刷新银行卡列表的线程任务 */
class RefreshViewTask implements Runnable {
	final LoadCardsTask loadTask;

	RefreshViewTask(LoadCardsTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public void run() {
		loadTask.fragment.refreshViews();
	}
}
