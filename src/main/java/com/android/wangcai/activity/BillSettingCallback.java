/*
 * Receives the category chosen in the grid dialog for BillSettingActivity, stores it on
 * billSetting and redraws the screen.
 */
package com.android.wangcai.activity;

import com.android.wangcai.dialog.GridDialog;
import com.android.wangcai.model.Category;

/**
 * 账单设置界面，类别选择回调：保存类别序号并刷新显示。
 */
class BillSettingCallback implements GridDialog.OnGridItemSelectedListener {
	final BillSettingActivity activity;

	BillSettingCallback(BillSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGridItemSelected(int selectIndex, Category item) {
		// The description holds the category index; finish writes the bill back.
		activity.billSetting.setDescription(selectIndex + "");
		// Redraws from billSetting, so the new category shows at once.
		activity.refreshView();
	}
}
