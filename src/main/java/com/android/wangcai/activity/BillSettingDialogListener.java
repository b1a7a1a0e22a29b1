/*
 * Answers BillSettingActivity's delete-confirmation dialog: confirm deletes the bill by id and
 * closes the screen, cancel only closes the dialog.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.dialog.TextDialog;

/**
 * 账单设置界面，确认删除账单对话框监听器。
 */
class BillSettingDialogListener implements TextDialog.OnTextDialogClickListener {
	final BillSettingActivity activity;

	BillSettingDialogListener(BillSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickConfirmBtn(View v) {
		// The dialog is dismissed before the deletion and the finish.
		activity.dialog.dismiss();
		// 删除账单。finish随后按剩下的账单刷新卡片。
		activity.billManager.deleteById(activity.billSetting.getId());
		activity.finish();
	}

	@Override
	public void onClickCancelBtn(View v) {
		activity.dialog.dismiss();
	}
}
