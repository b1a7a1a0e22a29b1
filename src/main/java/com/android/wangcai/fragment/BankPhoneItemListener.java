/*
 * Handles a tap on a phone banking row by showing a confirm dialog for that number. The dial and
 * the call_phone record are left to CallConfirmListener.
 */
package com.android.wangcai.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.R;
import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.BankServiceModel;

import java.util.ArrayList;

/** 电话银行item的点击事件监听器 */
class BankPhoneItemListener implements AdapterView.OnItemClickListener {
	final BankPhoneFragment fragment;
	final ArrayList<BankServiceModel> phones;

	BankPhoneItemListener(BankPhoneFragment fragment, ArrayList<BankServiceModel> list) {
		this.fragment = fragment;
		phones = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A new dialog is built on each tap. CallConfirmListener receives it so it can dismiss it.
		final TextDialog dialog = new TextDialog(fragment.context);
		// The invisible header sits at position 0, so row i is at position i+1.
		String phone = phones.get(position - 1)
				.getPhone();
		dialog.setTitle(fragment.getString(R.string.tip))
				.setContent("确定要拨打 " + phone + " ?")
				.setDialogListener(new CallConfirmListener(this, phone, dialog))
				.show();
	}

}
