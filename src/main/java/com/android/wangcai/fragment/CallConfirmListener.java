package com.android.wangcai.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.wangcai.dialog.TextDialog;

class CallConfirmListener implements TextDialog.OnTextDialogClickListener {
	final BankPhoneItemListener listener;
	final String phone;
	final TextDialog dialog;

	CallConfirmListener(BankPhoneItemListener listener, String phone,
			TextDialog dialog) {
		this.listener = listener;
		this.phone = phone;
		this.dialog = dialog;
	}

	@Override
	public void onClickConfirmBtn(View v) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone));
		// ACTION_CALL dials at once. If starting it throws, the error is only printed, and the
		// dialog still closes and call_phone is still recorded.
		try {
			listener.fragment.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dialog.dismiss();
		listener.fragment.saveRecord("call_phone");
	}

	@Override
	public void onClickCancelBtn(View v) {
		dialog.dismiss();
	}
}
