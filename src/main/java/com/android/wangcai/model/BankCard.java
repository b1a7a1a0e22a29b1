/*
 * Models one debit or credit card with its balances, trade list and billing days, and resolves the
 * stored statement and repayment settings into real days of a given month. Repayment is stored as
 * a plain day, as END_OF_MONTH, or as a negative offset in days after the statement day.
 * computeStatementDate and computeRepaymentDate resolve these for a year and a zero-based Calendar
 * month, and the getCurrent... methods call them for the present month. CreditCardSummary reads
 * these resolved days and writes totals and balances back through the setters.
 */
package com.android.wangcai.model;

import android.content.Context;

import com.android.wangcai.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 银行卡（借记卡或信用卡）
 * 
 */
public class BankCard implements Serializable {

	private static final long serialVersionUID = -8201704709971666022L;
	/**
	 * Sentinel for the last day of whichever month is resolved. It is checked before any other
	 * negative value, so it is never read as a 100-day repayment offset.
	 */
	public static final int END_OF_MONTH = -100;
	private String bankId;
	private CardType cardType; // 1借记 2信用卡
	/**
	 * Either a day of month or END_OF_MONTH; computeRepaymentDate also reads it when the repayment
	 * is stored as an offset.
	 */
	private int statementDate; // 账单日
	private int repaymentDate; // 还款日
	private String bankName;
	private String cardName;
	private String cardNum; // 卡号
	private double amount; // 余额
	private double totalExpenditure; // 历史总开支
	private double creditLine; // 信用额度
	private double remainingBalance; // 信用卡余额
	private boolean enabled;
	private boolean realCard; // 是否为实体卡
	private CreditCardSummary summary;
	/**
	 * Live list returned by getTrades. CreditCardSummary.refreshModel clears and refills it in
	 * place, so it is created here and never reassigned.
	 */
	private ArrayList<TradeRecord> trades;
	private int sortIndex;
	/**
	 * The deposit refresh applies only trades later than this time, then advances it.
	 */
	private long lastTradeTime; // 借记卡时标识最后一条交易时间
	/**
	 * Zero means the balance was never calibrated; CreditCardSummary replays post-repayment trades
	 * only when this is positive.
	 */
	private long balanceUpdateTime; // 信用卡的最后一次金额校准时间

	public BankCard() {
		trades = new ArrayList<TradeRecord>();
		sortIndex = 0;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getTotalExpenditure() {
		return totalExpenditure;
	}

	public void setTotalExpenditure(double totalExpenditure) {
		this.totalExpenditure = totalExpenditure;
	}

	public double getCreditLine() {
		return creditLine;
	}

	public void setCreditLine(double creditLine) {
		this.creditLine = creditLine;
	}

	public double getRemainingBalance() {
		return remainingBalance;
	}

	public void setRemainingBalance(double remainingBalance) {
		this.remainingBalance = remainingBalance;
	}

	/**
	 * 获取还款日设置。END_OF_MONTH表示月末，其他负数表示账单日后若干天为还款日，比如-1表示账单日后的1天
	 */
	public int getRepaymentDate() {
		return repaymentDate;
	}
	
	/**
	 * 获取该月的还款日
	 */
	public int getCurrentRepaymentDate(){
		// The result is always a plain day of month, even when the stored setting is negative.
		Calendar nowCal = Calendar.getInstance();
		return computeRepaymentDate(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH));
	}

	public void setRepaymentDate(int repaymentDate) {
		this.repaymentDate = repaymentDate;
	}

	/**
	 * 获取某个月的还款日期，某些银行账单日为每月结尾最后一天，则月的天数可能不同
	 */
	public int computeRepaymentDate(int year, int month) {
		// A non-negative setting is already a day and is returned unchanged; only negative
		// settings need the calendar.
		int date = repaymentDate;
		if (repaymentDate < 0) {
			// 如果当前的还款日为负，表明还款日为月末或账单日的若干天后
			Calendar cal = Calendar.getInstance();
			// Day 1 is set first so that, when today is the 31st, switching to a 30-day month
			// cannot roll the calendar into the following month.
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			if (repaymentDate == END_OF_MONTH) {
				// 如果还款日设置的是每月末，则得到每月末的日期
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.DATE, -1);
				date = cal.get(Calendar.DATE);
			}
			else {
				if (statementDate == END_OF_MONTH) {
					// 如果账单日设置的是每月末，则直接取还款日的绝对值
					date = Math.abs(repaymentDate);
				}
				else {
					// 得到每个月的月末，再和statementDate比较，如果statementDate比月末大，说明这个月里没有statementDate，要加一个月。
					cal.add(Calendar.MONTH, 1);
					cal.add(Calendar.DATE, -1);
					// Example with statement day 25 and offset -10 in a 30-day month: 25 + 10 = 35
					// > 30, so the calendar steps back a month, sets day 25 and adds 10 days,
					// landing on day 4 or 5 depending on the previous month's length. With
					// statement day 5, it stays in the month and gives 15.
					if (statementDate - repaymentDate > cal.get(Calendar.DATE)) {
						cal.add(Calendar.MONTH, -1);
					}
					cal.set(Calendar.DATE, statementDate);
					cal.add(Calendar.DATE, Math.abs(repaymentDate));
					date = cal.get(Calendar.DATE);
				}
			}
		}
		return date;
	}

	/**
	 * 获取当前的账单日
	 */
	public int getStatementDate() {
		return statementDate;
	}
	
	/**
	 * 获取该月的账单日
	 */
	public int getCurrentStatementDate(){
		Calendar nowCal = Calendar.getInstance();
		return computeStatementDate(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH));
	}

	public void setStatementDate(int statementDate) {
		this.statementDate = statementDate;
	}

	/**
	 * 获取某个月的账单日期，某些银行账单日为每月结尾最后一天，则月的天数可能不同
	 */
	public int computeStatementDate(int year, int month) {
		// Any value other than END_OF_MONTH is returned as stored. END_OF_MONTH for a 30-day month
		// gives 30.
		int date = statementDate;
		if (statementDate == END_OF_MONTH) {
			// 如果账单日设置的是每月末，则得到每月末的日期
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DATE, -1);
			date = cal.get(Calendar.DATE);
		}
		return date;
	}

	public boolean isRealCard() {
		return realCard;
	}

	public void setRealCard(boolean realCard) {
		this.realCard = realCard;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public ArrayList<TradeRecord> getTrades() {
		return trades;
	}

	public CreditCardSummary getSummary() {
		return summary;
	}

	public void setSummary(CreditCardSummary summary) {
		this.summary = summary;
	}

	public long getLastTradeTime() {
		return lastTradeTime;
	}

	public void setLastTradeTime(long lastTradeTime) {
		this.lastTradeTime = lastTradeTime;
	}

	public long getBalanceUpdateTime() {
		return balanceUpdateTime;
	}

	public void setBalanceUpdateTime(long balanceUpdateTime) {
		this.balanceUpdateTime = balanceUpdateTime;
	}

	/**
	 * 将日期返回成定制化字符串，由于还款日可能设置成负，所以由还款方法统一处理
	 */
	public static String formatRepaymentDay(Context context, int date) {
		// Positive days get the R.string.sun text appended after the number; a date of 0 matches
		// no branch and returns null.
		String formatStr = null;
		if (date > 0) {
			// 还款日为正数，返回具体时间
			formatStr = date + context.getString(R.string.sun);
		}
		else if (date == BankCard.END_OF_MONTH) {
			// 还款日为月末
			formatStr = context.getString(R.string.end_of_month);
		}
		else if (date < 0) {
			// 还款日为账单日后若干天
			formatStr = context.getString(R.string.statement_date_later, Math.abs(date));
		}
		return formatStr;
	}

	/**
	 * 将账单日返回成定制化字符串
	 */
	public static String formatStatementDay(Context context, int date) {
		// There is no offset case here, so zero and any negative value other than END_OF_MONTH
		// return null.
		String formatStr = null;
		if (date > 0) {
			// 账单日为正数，返回具体时间
			formatStr = date + context.getString(R.string.sun);
		}
		else if (date == BankCard.END_OF_MONTH) {
			// 账单日为月末
			formatStr = context.getString(R.string.end_of_month);
		}
		return formatStr;
	}

	@Override
	public String toString() {
		// The trade list, summary, sort index and both timestamps are left out.
		return "bankId:" + bankId + "--cardName" + cardName + "--cardNum" + cardNum + "--cardType:" + cardType + "--amount:" + amount + "--totalExpenditure:" + totalExpenditure + "--creditLine:"
				+ creditLine + "--remainingBalance:" + remainingBalance + "--repaymentDate:" + repaymentDate + "--statementDate:" + statementDate + "--realCard:" + realCard;
	}

	/**
	 * 卡类型
	 */
	public enum CardType {
		/**
		 * The codes 1 and 2 are what fromCode and getLabelResId switch on, so a new constant needs
		 * a case in both.
		 */
		DEPOSIT_CARD(1),
		CREDIT_CARD(2);

		private int code;

		CardType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Returns null for any code other than 1 or 2.
		 */
		public static CardType fromCode(int code) {
			CardType type = null;
			switch (code) {
				case 1:
					type = DEPOSIT_CARD;
					break;
				case 2:
					type = CREDIT_CARD;
					break;
			}
			return type;
		}

		public int getLabelResId() {
			int resId = -1;
			switch (this.code) {
				case 1:
					resId = R.string.diposit_card;
					break;
				case 2:
					resId = R.string.credit_card;
					break;
			}
			return resId;
		}
	}
}
