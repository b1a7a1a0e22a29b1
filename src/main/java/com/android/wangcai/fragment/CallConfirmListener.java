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
		// ACTION_CALL dials at once. If starting it throws, the error is only printed and the
		// dialog still closes; call_phone is recorded only for a started call.
		try {
			listener.fragment.startActivity(intent);
			listener.fragment.saveRecord("call_phone");
		} catch (Exception e) {
			e.printStackTrace();
		}

		dialog.dismiss();
	}

	@Override
	public void onClickCancelBtn(View v) {
		dialog.dismiss();
	}
}
