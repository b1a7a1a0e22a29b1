package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.BankCard;

/**
 * 银行卡界面，确认删除对话框监听器。
 */
class BankCardDialogListener implements TextDialog.OnTextDialogClickListener {
	final BankCardActivity activity;
	final BankCard card;

	BankCardDialogListener(BankCardActivity activity, BankCard card) {
		this.activity = activity;
		this.card = card;
	}

	@Override
	public void onClickConfirmBtn(View v) {
		// 执行删除
		activity.deleteDialog.dismiss();
		// 删除银行卡和相应账单。
		activity.cardStore.deleteCard(card.getBankId(), card.getCardNum());
		// Bill rows are deleted by the same bankId and card number used to delete the card.
		activity.billStore.deleteByCard(card.getBankId(), card.getCardNum());
		// 更新界面
		activity.loadCards();
		// Reloading runs synchronously in the click, not through BankCardLoadTask; showCards must
		// follow loadCards to show the list without the deleted card.
		activity.showCards();
	}

	@Override
	public void onClickCancelBtn(View v) {
		// 取消删除
		activity.deleteDialog.dismiss();
	}
}
