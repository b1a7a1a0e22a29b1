/*
 * Handles a pick in EnterAccountActivity's trade-type list by writing straight into the activity's
 * package-visible fields: the type label, flowType and the category area.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.model.TradeRecord;

/**
 * 记账界面，选择收支属性的监听器。第0项是收入（信用卡为还款），第1项是支出。
 */
class AccountTypeItemClickListener implements AdapterView.OnItemClickListener {
	final EnterAccountActivity activity;

	AccountTypeItemClickListener(EnterAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.tradeTypePicker.dismiss();
		// Any position other than 0 counts as outlay.
		TradeRecord.TradeType type = position == 0 ? TradeRecord.TradeType.INCOME
				: TradeRecord.TradeType.OUTLAY;
		activity.tradeTypeText.setText(activity.tradeTypeLabel(activity.selectedCard.getCardType(), type));
		// A category index belongs to the list of one type, so it is cleared when the type changes.
		if (activity.flowType != null && activity.flowType != type) {
			activity.clearProperty();
		}
		activity.flowType = type;
		// Runs after flowType is stored, so the category area follows the new type.
		activity.updateCategoryVisibility();
	}
}
