/*
 * Handles a tap on a search suggestion by hiding the keyboard, closing the dropdown, and passing
 * the tapped bank to the activity's returnResult.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.adapter.BankSearchAdapter;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.util.DensityUtil;

/**
 * 搜索银行界面，下拉框点击事件监听器。
 */
class BankChooseDropdownListener implements AdapterView.OnItemClickListener {
	final BankChooseActivity activity;

	BankChooseDropdownListener(BankChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 收起键盘
		DensityUtil.hideKeyboard(activity.searchView);
		// 关闭下拉
		activity.searchView.dismissDropDown();
		BankSearchAdapter adapter = (BankSearchAdapter) activity.searchView
				.getAdapter();
		// The position is looked up in the adapter's filtered list, which holds the rows the
		// dropdown is currently showing.
		BankDetail detail = adapter.getFilteredList().get(position);
		activity.returnResult(detail);
	}
}
