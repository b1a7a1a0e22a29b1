/*
 * Opens BillSettingActivity for the tapped bill, looked up by group and child position in
 * BillActivity's adapter, together with the card.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 账单界面，账单点击监听器，打开该账单的设置界面。
 */
class BillChildClickListener implements ExpandableListView.OnChildClickListener {
	final BillActivity activity;

	BillChildClickListener(BillActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// Placeholder rows of empty months are not selectable, so a click always has a bill.
		BillSettingActivity.start(activity, activity.cardInfo,
				activity.billAdapter.getBill(groupPosition, childPosition));
		// Returning true marks the click as handled.
		return true;
	}
}
