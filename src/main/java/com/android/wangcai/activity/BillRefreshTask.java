/*
 * Reaches BillActivity through the BillLoadTask it was made with and calls refreshList.
 */
package com.android.wangcai.activity;

/**
 * 账单界面，账单读取完成后刷新列表。
 */
class BillRefreshTask implements Runnable {
	final BillLoadTask loadTask;

	BillRefreshTask(BillLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public void run() {
		loadTask.activity.refreshList();
	}
}
