/*
 * Opens the SMS flow for a tapped template. Flagged templates go to BankSmsSendActivity. Others
 * open the system SMS composer with the template text already filled in.
 */
package com.android.wangcai.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.activity.BankSmsSendActivity;
import com.android.wangcai.model.SmsTemplate;

import java.util.List;

/** 短信模板item的点击事件监听器 */
class BankSmsItemListener implements AdapterView.OnItemClickListener {
	final BankSmsFragment fragment;
	final List<SmsTemplate> items;

	BankSmsItemListener(BankSmsFragment fragment, List<SmsTemplate> items) {
		this.fragment = fragment;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the invisible header, so template i is at position i+1.
		SmsTemplate template = items.get(position - 1);
		if (template.hasAnyFlag()) {
			BankSmsSendActivity.start(fragment.context, template);
		} else {
			// 无特殊标记，直接发短信
			Uri uri = Uri.parse("smsto:" + template.getPhone());
			// ACTION_SENDTO with an smsto: URI opens a composer addressed to the service number.
			// The sms_body extra fills in the text.
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", template.getTemplate());
			fragment.context.startActivity(intent);
			// send_sms is recorded only after startActivity returns without throwing.
			fragment.saveRecord("send_sms");
		}
	}
}
