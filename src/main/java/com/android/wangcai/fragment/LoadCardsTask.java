/*
 * Loads and sorts the cards off the UI thread, then posts the redraw to uiHandler.
 */
package com.android.wangcai.fragment;

/**
 * 加载银行卡列表的线程任务
 * 
 */
class LoadCardsTask implements Runnable {
	final BankCardFragment fragment;

	LoadCardsTask(BankCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.loadData();
		BankCardFragment.uiHandler.post(new RefreshViewTask(this));
	}
}
