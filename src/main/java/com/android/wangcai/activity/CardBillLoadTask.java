/*
 * Reloads the card and its statements off the main thread, fills CardBillActivity's fields for
 * rows, type and title, then posts refreshList to the static handler.
 */
package com.android.wangcai.activity;

import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;

/**
 * 按月账单界面，账单查询异步任务。
 */
class CardBillLoadTask implements Runnable {
	final CardBillActivity activity;

	CardBillLoadTask(CardBillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 用bankId和cardNum重新找一次card，取得保存后的数据。
		activity.card = CardDao.getInstance(activity).findCard(activity.card.getBankId(),
				activity.card.getCardNum());

		// 读取账单。
		CardBillActivity.reportGroups = BillDao.getInstance(activity).queryStatements(activity.card);
		// Uses the refreshed card and the groups just queried.
		activity.monthItems = CardBillActivity.flattenMonthBills(activity.card,
				CardBillActivity.reportGroups);
		activity.cardTypeValue = activity.card.getCardType();
		// The title joins name, number and type name with no separator.
		activity.title = activity.card.getCardName() + activity.card.getCardNum()
				+ activity.cardTypeName(activity.cardTypeValue);

		// 发消息刷新界面
		CardBillActivity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.refreshList();
			}
		});
	}
}
