/*
 * Holds one bank transaction with its SMS content, card, amounts, time and type. money is the size
 * of the trade and amount is the balance the record carries. CreditCardSummary's refresh methods
 * apply only processable records and treat an amount of -1 as carrying no balance. In that case
 * they apply money with a sign taken from tradeType.
 */
package com.android.wangcai.model;

import com.android.wangcai.model.BankCard.CardType;

import java.io.Serializable;

/**
 * 交易记录
 * 
 */
public class TradeRecord implements Serializable {
	
	private static final long serialVersionUID = 9209516300520193498L;

	private int id;
	private String bankId;// 银行Id
	private String cardNum; // 卡号
	private String content; // 短信内容
	private boolean processable; // 是否可处理
	/**
	 * Compared in CreditCardSummary against Calendar.getTimeInMillis values, so it holds epoch
	 * milliseconds.
	 */
	private long time;
	private String phoneNum;// 手机号
	private TradeType tradeType; // 1收入 2支出 3账单提醒
	private double money; // 金额
	private double amount;// 余额
	private String tradeTypeStr; // 交易类型
	private boolean sendable; // 是否可发送
	private String description;//补充信息
	private String cardName;
	private CardType cardType;
	
	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isProcessable() {
		return processable;
	}

	public void setProcessable(boolean processable) {
		this.processable = processable;
	}

	public TradeType getTradeType() {
		return tradeType;
	}

	public void setTradeType(TradeType tradeType) {
		this.tradeType = tradeType;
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

	public String getTradeTypeStr() {
		return tradeTypeStr;
	}

	public void setTradeTypeStr(String tradeTypeStr) {
		this.tradeTypeStr = tradeTypeStr;
	}

	public boolean isSendable() {
		return sendable;
	}

	public void setSendable(boolean sendable) {
		this.sendable = sendable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// bankId, description, cardName and cardType are left out.
		return "id:" + id + "--cardNum:" + cardNum + "--content:" + content + "--time:" + time + "--phoneNum:" + phoneNum + "--processable:" + processable + "--tradeType:" + tradeType + "--money:" + money
				+ "--amount:" + amount + "--tradeTypeStr:" + tradeTypeStr + "--sendable:" + sendable;
	}

	/**
	 * 账单类型
	 */
	public enum TradeType {
		/**
		 * These codes must stay in step with the cases in fromCode.
		 */
		INCOME(1),
		OUTLAY(2),
		BILLREMINDER(3);

		private int code;
		TradeType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Unknown codes give null.
		 */
		public static TradeType fromCode(int code) {
			TradeType type = null;
			switch (code) {
				case 1:
					type = INCOME;
					break;
				case 2:
					type = OUTLAY;
					break;
				case 3:
					type = BILLREMINDER;
					break;
			}
			return type;
		}
	}

}
