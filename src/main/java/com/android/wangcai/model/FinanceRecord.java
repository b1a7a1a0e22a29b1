package com.android.wangcai.model;

/**
 * 一张卡在某月的支出。BillDao fills name with the bank id, code with the card name and date with
 * the card number.
 */
public class FinanceRecord {
	private String name;
	private String code;
	private String date;
	private double amount;

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
