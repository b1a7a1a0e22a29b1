/*
 * Holds what one SMS yielded about a trade: the source message, the card number and type, the
 * trade type, the matched trade text and two amounts. Only plain getters and setters, with no
 * checks. Both doubles start at -1, so a reader must test for a negative value before using it in
 * a total.
 */
package com.android.wangcai.sms;

import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.SmsMessage;
import com.android.wangcai.model.TradeRecord;

/**
 * 从一条短信解析出的交易信息。money 与 amount 为 -1 表示未知。
 */
public class TradeInfo {
	private SmsMessage message;
	private String cardNum;
	private BankCard.CardType cardType;
	/**
	 * The -1 stays until a setter runs, which keeps a real zero distinct from an amount that was
	 * not parsed.
	 */
	private double money = -1;
	private double amount = -1;
	private TradeRecord.TradeType tradeType;
	private String tradeString;

	public SmsMessage getMessage() {
		return message;
	}

	public void setMessage(SmsMessage message) {
		this.message = message;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public BankCard.CardType getCardType() {
		return cardType;
	}

	public void setCardType(BankCard.CardType cardType) {
		this.cardType = cardType;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public TradeRecord.TradeType getTradeType() {
		return tradeType;
	}

	public void setTradeType(TradeRecord.TradeType tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeString() {
		return tradeString;
	}

	public void setTradeString(String tradeString) {
		this.tradeString = tradeString;
	}
}
