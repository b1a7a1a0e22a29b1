/*
 * Holds one bank SMS. Every field is set by the constructor and has no setter, so a message never
 * changes after it is built.
 */
package com.android.wangcai.model;

/**
 * 一条银行短信：正文、发送号码、接收时间，以及号码中与银行号码匹配的部分。
 */
public class SmsMessage {
	private String content;
	private String phoneNumber;
	/**
	 * Given by the caller; its unit is whatever the caller passes, since this class only stores
	 * it.
	 */
	private long receiveTime;
	/**
	 * The part of the sender that matched a bank number; it is the key of the bank map.
	 */
	private String keyPhoneNumber;

	public SmsMessage(String content, String phoneNumber, long receiveTime, String keyPhoneNumber) {
		this.content = content;
		this.phoneNumber = phoneNumber;
		this.receiveTime = receiveTime;
		this.keyPhoneNumber = keyPhoneNumber;
	}

	public String getContent() {
		return content;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public String getKeyPhoneNumber() {
		return keyPhoneNumber;
	}
}
