/*
 * Answers CardSettingActivity's dialog about calling the bank. Confirm dials the bank's phone
 * number with ACTION_CALL; cancel only closes the dialog.
 */
package com.android.wangcai.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.wangcai.dialog.TextDialog;

class CardSettingCallListener implements TextDialog.OnTextDialogClickListener {
	final CardSettingActivity activity;

	CardSettingCallListener(CardSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickConfirmBtn(View v) {
		activity.glossaryDialog.dismiss();
		// A failure starting the call, such as a missing call permission, is only logged.
		try {
			// ACTION_CALL places the call directly instead of opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ activity.bank.getPhone()));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickCancelBtn(View v) {
		activity.glossaryDialog.dismiss();
	}
}
