/*
 * Handles the choice in CardSettingActivity's card type dialog. It sets selectedType and updates
 * the label and the layout shown for that type.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.model.BankCard.CardType;

class CardTypeItemClickListener implements AdapterView.OnItemClickListener {
	final CardSettingActivity activity;

	CardTypeItemClickListener(CardSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog closes first; any position other than 0 counts as a deposit card.
		activity.typeDialog.dismiss();
		// Same order as cardTypeNames: 0 is the credit card, 1 the deposit card.
		activity.selectedType = position == 0 ? CardType.CREDIT_CARD : CardType.DEPOSIT_CARD;
		// The label and the visible layout both follow the new type.
		activity.typeText.setText(activity.typeName(activity.selectedType));
		activity.showLayoutForType(activity.selectedType);
	}
}
