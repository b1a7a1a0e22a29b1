/*
 * Decides group clicks in BillActivity's expandable list from the adapter's month entry at that
 * position.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 账单界面，分组点击监听器：月份分组带动画展开或收起，年份标题不响应。
 */
class BillGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final BillActivity activity;

	BillGroupClickListener(BillActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// A negative day marks a year header, which has no bills to show.
		if (activity.billAdapter.getMonth(groupPosition).getDay() < 0) {
			// Consumed without any change.
			return true;
		}
		if (activity.expandableList.isGroupExpanded(groupPosition)) {
			activity.expandableList.collapseGroupWithAnimation(groupPosition);
		} else {
			activity.expandableList.expandGroupWithAnimation(groupPosition);
		}
		// Returning true in every case stops the list's own expand and collapse, so only the
		// animated versions run.
		return true;
	}
}
