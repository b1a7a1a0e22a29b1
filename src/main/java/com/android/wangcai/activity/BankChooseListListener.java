package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.model.BankDetail;

/**
 * 更新银行界面，银行选择列表点击事件监听器。
 */
class BankChooseListListener implements AdapterView.OnItemClickListener {
	final BankChooseActivity activity;

	BankChooseListListener(BankChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击到自定义视图，对position处理-1
		// The invisible header and footer rows (e.g. selected by keyboard) open nothing.
		if (position < 1 || position > activity.banks.size()) {
			return;
		}
		BankDetail bankDetail = activity.banks.get(position - 1);
		activity.returnResult(bankDetail);
	}
}
