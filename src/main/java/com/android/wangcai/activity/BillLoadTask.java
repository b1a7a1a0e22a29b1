/*
 * Rebuilds a card's bill screen data, then posts BillRefreshTask to redraw. It re-reads the card
 * by bankId and card number, stores its statements in the static BillActivity.reportGroups, and
 * builds billGroups from those statements. It also composes the title from the card's name, number
 * and type name.
 */
package com.android.wangcai.activity;

import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;

/**
 * 账单查询异步任务。
 */
class BillLoadTask implements Runnable {
	final BillActivity activity;

	BillLoadTask(BillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 用bankId和cardNum重新找一次card。
		String bankId = activity.cardInfo.getBankId();
		String cardNum = activity.cardInfo.getCardNum();
		activity.cardInfo = CardDao.getInstance(activity).findCard(bankId,
				cardNum);

		// 读取账单。
		BillActivity.reportGroups = BillDao.getInstance(activity).queryStatements(
				activity.cardInfo);

		// 处理银行卡数据。
		activity.billGroups = activity.buildBillItems(activity.cardInfo,
				BillActivity.reportGroups);

		String type = activity.getCardTypeName(activity.cardInfo.getCardType());
		// The three parts are joined with no separator between them.
		activity.title = activity.cardInfo.getCardName()
				+ activity.cardInfo.getCardNum() + type;

		// 发消息刷新界面
		BillActivity.handler.post(new BillRefreshTask(this));
	}
}
