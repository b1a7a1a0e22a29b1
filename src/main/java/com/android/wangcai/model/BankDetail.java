/*
 * Holds a bank's name, code, contact phone and remark as plain strings. It is Serializable with a
 * fixed serialVersionUID.
 */
package com.android.wangcai.model;

import java.io.Serializable;

public class BankDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bankName;
	private String bankCode;
	private String bankPhone;
	private String bankRemark;
	
	/**
	 * Leaves every field null for the setters to fill.
	 */
	public BankDetail() {
		super();
	}
	/**
	 * bankRemark is not taken here and stays null until setBankRemark is called.
	 */
	public BankDetail(String bankName, String bankCode, String bankPhone) {
		super();
		this.bankName = bankName;
		this.bankCode = bankCode;
		this.bankPhone = bankPhone;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankPhone() {
		return bankPhone;
	}
	public void setBankPhone(String bankPhone) {
		this.bankPhone = bankPhone;
	}
	public String getBankRemark() {
		return bankRemark;
	}
	public void setBankRemark(String bankRemark) {
		this.bankRemark = bankRemark;
	}
}
