/*
 * Listens to CardSettingActivity's glossary dialog. That dialog shares glossaryDialog with the
 * call prompt, so it only needs to dismiss it.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.dialog.TextDialog;

class CardSettingCancelListener implements TextDialog.OnTextDialogClickListener {
	final CardSettingActivity activity;

	CardSettingCancelListener(CardSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickConfirmBtn(View v) {
		// Confirm ("我知道了") just closes the glossary; the cancel button is hidden.
		activity.glossaryDialog.dismiss();
	}

	/**
	 * Nothing to do here.
	 */
	@Override
	public void onClickCancelBtn(View v) {
	}
}
