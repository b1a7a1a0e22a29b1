/*
 * Handles the card chosen in EnterAccountActivity's card picker. It either starts adding a new
 * card, or stores the chosen card and updates the labels that depend on it.
 */
package com.android.wangcai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 记账界面，选择卡片的监听器。第0项是"添加新的银行卡"，第i项是第i-1张卡。
 */
class EnterAccountItemClickListener implements AdapterView.OnItemClickListener {
	final EnterAccountActivity activity;

	EnterAccountItemClickListener(EnterAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.cardPicker.dismiss();
		if (position == 0) {
			// The new card comes back in onActivityResult.
			activity.startActivityForResult(new Intent(activity, AddBankCardActivity.class),
					EnterAccountActivity.REQUEST_CARD_SELECT);
			return;
		}
		// cards is offset by one from the list, but cardNames is indexed by position itself, so
		// cardNames[0] is the add entry.
		activity.selectedCard = activity.cards.get(position - 1);
		activity.cardText.setText(activity.cardNames[position]);
		// The trade-type label depends on the card type, for example repayment instead of income
		// for a credit card. It is redone only once a type has been chosen.
		if (activity.flowType != null) {
			activity.tradeTypeText.setText(activity.tradeTypeLabel(
					activity.selectedCard.getCardType(), activity.flowType));
		}
		activity.updateCategoryVisibility();
	}
}
