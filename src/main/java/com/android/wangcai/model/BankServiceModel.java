/*
 * Carries one bank service entry (phone, detail, type ids and an SMS text) and can start sending
 * that text. sendServiceMessage wraps the fields in an SmsTemplate. A template with placeholders
 * is handed to BankSmsSendActivity so the values can be filled in. A plain template opens the
 * system SMS composer, addressed to the phone with the text already filled in.
 */
package com.android.wangcai.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.wangcai.activity.BankSmsSendActivity;

public class BankServiceModel {
	private String bankId;// 银行服务ID
	private int type;// 服务类型
	private String phone;// 电话
	private String detail;// 详情
	private int serviceTypeId;// 服务类型ID
	private String serviceTypeName;// 服务类型名
	private String content;// 短信内容
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public int getServiceTypeId() {
		return serviceTypeId;
	}
	public void setServiceTypeId(int serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}
	public String getServiceTypeName() {
		return serviceTypeName;
	}
	public void setServiceTypeName(String serviceTypeName) {
		this.serviceTypeName = serviceTypeName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public void sendServiceMessage(Context context){
		// All four fields are required; if any is null or empty the call returns without doing
		// anything or reporting it.
		if(TextUtils.isEmpty(getServiceTypeName()) ||
				TextUtils.isEmpty(getDetail()) ||
				TextUtils.isEmpty(getPhone()) ||
				TextUtils.isEmpty(getContent())){
			return;
		}
		
		SmsTemplate smsTemplate = new SmsTemplate();
		smsTemplate.setServiceName(getServiceTypeName());
		smsTemplate.setServiceDetail(getDetail());
		smsTemplate.setPhone(getPhone());
		// setTemplate is what parses placeholders into flags, so it must run before hasAnyFlag is
		// checked below.
		smsTemplate.setTemplate(getContent());
		
		if (smsTemplate.hasAnyFlag()) {
			// 如果有参数需要输入则跳到短信发送Activity
			BankSmsSendActivity.start(context, smsTemplate);
		} else {
			// ACTION_SENDTO with an smsto: URI targets SMS apps; the sms_body extra carries the
			// template text unchanged, since there are no placeholders to fill.
			Uri uri = Uri.parse("smsto:" + smsTemplate.getPhone());
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			sendIntent.putExtra("sms_body", smsTemplate.getTemplate());
			context.startActivity(sendIntent);
		}
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BankServiceModel [bankId=").append(bankId).append(", type=").append(type).append(", phone=").append(phone).append(", detail=").append(detail).append(", serviceTypeId=").append(serviceTypeId)
				.append(", serviceTypeName=").append(serviceTypeName).append(", content=").append(content).append("]");
		return builder.toString();
	}
	
}
