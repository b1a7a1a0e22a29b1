/*
 * Queries the bills of BillDetailActivity's period off the main thread, stores them on the
 * activity, then posts refreshList to the activity's static handler.
 */
package com.android.wangcai.activity;

import com.android.wangcai.database.BillDao;

/**
 * 账单周期详情界面，读取该周期内账单的异步任务。
 */
class BillDetailLoadTask implements Runnable {
	final BillDetailActivity activity;

	BillDetailLoadTask(BillDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 新的账单在前。
		activity.bills = BillDao.getInstance(activity).queryBillsInPeriod(activity.cardInfo,
				activity.startTime, activity.endTime);
		// The list redraws on the handler's thread, only after bills is assigned.
		BillDetailActivity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.refreshList();
			}
		});
	}
}
