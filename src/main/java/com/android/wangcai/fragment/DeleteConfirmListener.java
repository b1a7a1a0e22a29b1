/*
 * Handles the delete confirmation for one card. It removes the card from both stores, then reloads
 * and redraws the list on the thread delivering the click, without going through LoadCardsTask.
 */
package com.android.wangcai.fragment;

import android.view.View;

import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.BankCard;

/** 删除信用卡的对话框的事件监听器 */
class DeleteConfirmListener implements TextDialog.OnTextDialogClickListener {
	final BankCardFragment fragment;
	final BankCard card;

	DeleteConfirmListener(BankCardFragment fragment, BankCard card) {
		this.fragment = fragment;
		this.card = card;
	}

	@Override
	public void onClickConfirmBtn(View v) {
		// The shared dialog is closed before the deletes run.
		fragment.dialog.dismiss();
		// Both deletes match on bank id and card number together.
		fragment.cardDb.deleteCard(card.getBankId(), card.getCardNum());
		fragment.chartDb.deleteByCard(card.getBankId(), card.getCardNum());
		// Re-reads and re-sorts the remaining cards. refreshViews then shows them, or the empty
		// state if none are left.
		fragment.loadData();
		fragment.refreshViews();
	}

	@Override
	public void onClickCancelBtn(View v) {
		fragment.dialog.dismiss();
	}
}
