/*
 * Holds one card's spending in a month: the card's name, number and amount, plus a bank id that
 * can be set but not read back.
 */
package com.android.wangcai.model;

/**
 * 一张卡在某月的支出。
 */
public class FinanceRecord {
	private String bankId;
	private String cardName;
	private String cardNum;
	private double amount;

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
