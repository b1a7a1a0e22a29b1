/*
 * Opens the service detail screen for a tapped quick-service row, passing that bank's code and
 * name, and then records the click as an event.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.model.BankDetail;

/**
 * 快速服务列表点击事件监听器，负责跳转到服务信息详情。
 */
class BankServiceItemListener implements AdapterView.OnItemClickListener {
	final BankSeriviceActivity activity;

	BankServiceItemListener(BankSeriviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// 点击到自定义视图，对position处理-1
		// The invisible header and footer rows (e.g. selected by keyboard) open nothing.
		if (position < 1 || position > activity.services.size()) {
			return;
		}
		// Row 0 is the header, so position 1 reads services index 0 and position services.size()
		// reads the last entry. The guard above keeps position - 1 inside that range.
		BankDetail bankDetail = activity.services.get(position - 1);
		BankServiceDetailActivity.start(activity, bankDetail.getBankCode(),
				bankDetail.getBankName());

		// 跳转到服务详情，统计用户点击
		activity.recordEvent("goto_bank_service_detail_from_home");
	}
}
