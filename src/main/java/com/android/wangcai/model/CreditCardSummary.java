/*
 * Computes a per-card summary. For credit cards it covers the days left to the statement and
 * repayment days, the bill amount in play and this cycle's outlay. For debit cards it covers the
 * cycle's income and outlay plus lifetime spending. All values are computed once in the
 * constructor from BillDao queries and the card's resolved days. The constructor may also write to
 * the card, replaying post-repayment trades into its balance and saving it through CardDao. The
 * static refreshModel separately reloads a card's trades and rebuilds its balance without creating
 * a summary.
 */
package com.android.wangcai.model;

import android.content.Context;

import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.model.BankCard.CardType;
import com.android.wangcai.model.TradeRecord.TradeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 银行卡账单概要（剩余天数、信用额度等）
 *
 *
 */
public class CreditCardSummary implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These static DAO caches are shared by all instances and are not serialized. Both are set
	 * lazily from the first context passed in.
	 */
	private static BillDao tradeDao = null;
	private static CardDao cardDao = null;
	private int daysToStatement;
	private int daysToRepayment;
	private double creditAmount;
	private double creditOutlay;
	private double incomeAmount;
	private double outlayAmount;
	private TradeRecord lastTrade;
	/**
	 * True only when the summary was built on the day after this month's statement day.
	 */
	private boolean gracePeriodDay;

	public boolean isGracePeriodDay() {
		return gracePeriodDay;
	}

	public void setGracePeriodDay(boolean gracePeriodDay) {
		this.gracePeriodDay = gracePeriodDay;
	}

	/**
	 * With a null card type nothing is queried: all totals stay 0, lastTrade stays null and the
	 * DAO caches are left unset.
	 */
	public CreditCardSummary(Context context, BankCard bankCard) {
		if (bankCard.getCardType() != null) {
			if (tradeDao == null) {
				tradeDao = BillDao.getInstance(context);
			}
			if (cardDao == null) {
				cardDao = CardDao.getInstance(context);
			}
			if (bankCard.getCardType() == CardType.CREDIT_CARD) {
				// Statement and repayment days are resolved for the current month first, because
				// the helpers below work only with plain day numbers, not END_OF_MONTH or offsets.
				daysToStatement = daysUntilStatement(bankCard.getCurrentStatementDate(), bankCard.getCurrentRepaymentDate());
				daysToRepayment = daysUntilRepayment(bankCard.getCurrentRepaymentDate());
				creditAmount = calcCreditAmount(bankCard);
				creditOutlay = tradeDao.sumMoneyInBillingCycle(bankCard, TradeType.OUTLAY);
				// A zero update time means there has been no calibration to replay from.
				if (bankCard.getBalanceUpdateTime() > 0) {
					// 计算本次账单之后的账单对账户余额的影响
					applyTradesToBalance(bankCard);
				}
				// 判断今天是否为账单日的次日
				Calendar currentDate = Calendar.getInstance();
				Calendar lastDate = (Calendar) currentDate.clone();
				// Only the day of month is compared, so a month-end statement day works too. In a
				// 30-day month with statement day 30, lastDate rolls over to day 1, and the flag
				// is set on the 1st.
				lastDate.set(Calendar.DAY_OF_MONTH, bankCard.getCurrentStatementDate());
				lastDate.add(Calendar.DAY_OF_MONTH, 1);
				if(lastDate.get(Calendar.DAY_OF_MONTH) == currentDate.get(Calendar.DAY_OF_MONTH)){
					setGracePeriodDay(true);
				}else{
					setGracePeriodDay(false);
				}
			}
			else {
				// For debit cards the lifetime outlay is stored on the card itself rather than in
				// this summary.
				incomeAmount = tradeDao.sumMoneyInBillingCycle(bankCard, TradeType.INCOME);
				outlayAmount = tradeDao.sumMoneyInBillingCycle(bankCard, TradeType.OUTLAY);
				bankCard.setTotalExpenditure(tradeDao.sumMoneyByType(bankCard, TradeType.OUTLAY));
			}
			// Both card types record the most recent bill.
			lastTrade = tradeDao.queryLatestBill(bankCard);
		}
	}

	/**
	 * 根据账单更新信用卡余额。若上次余额校准在本期还款日之前且现在已过还款日，
	 * 则以信用额度为基准，累加还款日之后的交易，并保存卡片
	 */
	private void applyTradesToBalance(BankCard bankCard) {
		// The repayment day is placed in the month of the last calibration, at 23:59:59.999, so
		// trades during repayment day still fall before the cutoff.
		Calendar lastUpdateCal = Calendar.getInstance();
		lastUpdateCal.setTimeInMillis(bankCard.getBalanceUpdateTime());
		Calendar currentRepaymentCal = (Calendar) lastUpdateCal.clone();
		currentRepaymentCal.set(Calendar.DAY_OF_MONTH, bankCard.getCurrentRepaymentDate());
		setEndOfDay(currentRepaymentCal);
		Calendar nowCal = Calendar.getInstance();
		if (nowCal.after(currentRepaymentCal) && !lastUpdateCal.after(currentRepaymentCal)) {
			// 如果最后一次金额校准在本期还款之前，并且现在在本期还款之后，则更新信用卡余额
			ArrayList<TradeRecord> trades = tradeDao.queryBillsInPeriod(bankCard, currentRepaymentCal.getTimeInMillis() + 1, nowCal.getTimeInMillis());
			// With no trades, the balance goes back to the full credit line.
			if (trades != null) {
				double balance = bankCard.getCreditLine();
				for (int i = 0; i < trades.size(); i++) {
					TradeRecord bill = trades.get(i);
					switch (bill.getTradeType()) {
						case INCOME:
							balance += bill.getMoney();
							break;
						case OUTLAY:
							balance -= bill.getMoney();
							break;
					default:
						break;
					}
				}
				bankCard.setRemainingBalance(balance);
				// Recording now as the calibration time makes later summaries in the same period
				// fail the check above, so the trades are not replayed twice.
				bankCard.setBalanceUpdateTime(nowCal.getTimeInMillis());
				cardDao.updateCard(bankCard);
			}
		}
	}

	public int getDaysToStatement() {
		return daysToStatement;
	}

	public int getDaysToRepayment() {
		return daysToRepayment;
	}

	public double getCreditAmount() {
		return creditAmount;
	}

	public double getCreditOutlay() {
		return creditOutlay;
	}

	public double getIncomeAmount() {
		return incomeAmount;
	}

	public double getOutlayAmount() {
		return outlayAmount;
	}

	public TradeRecord getLastTrade() {
		return lastTrade;
	}

	private static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private void setEndOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}

	/**
	 * 计算移动参考时间calendar到一个cycle的周期内，并统计周期内总金额
	 */
	private double calcCycleAmount(Calendar calendar, BankCard bankCard) {
		// Mutates the calendar passed in. Example with statement day 10: the cycle runs from 00:00
		// on the 11th of the previous month to 23:59:59.999 on the 10th of the calendar's month.
		double amount = 0;
		calendar.set(Calendar.DAY_OF_MONTH, bankCard.computeStatementDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
		setEndOfDay(calendar);
		long cycleEnd = calendar.getTimeInMillis();
		// 获取上个月的账单日
		calendar.add(Calendar.MONTH, -1);
		// The statement day is resolved again for the earlier month because END_OF_MONTH gives a
		// different day in each month.
		calendar.set(Calendar.DAY_OF_MONTH, bankCard.computeStatementDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
		// 设定上个账单日的次日0点为起始时间
		calendar.add(Calendar.DATE, 1);
		clearTime(calendar);
		long cycleStart = calendar.getTimeInMillis();
		// 查询周期结束后的账单提醒，若有则取其金额为本周期总金额
		TradeRecord bill = tradeDao.queryBillReminderInPeriod(bankCard, cycleEnd, System.currentTimeMillis());
		if (bill == null) {
			// 计算账单周期内的金额
			amount = tradeDao.sumMoneyInPeriod(bankCard, cycleStart, cycleEnd, TradeType.OUTLAY);
		}
		else {
			amount = bill.getMoney();
		}
		return amount;
	}

	/**
	 * 计算当前账单周期的金额
	 */
	private double calcCreditAmount(BankCard cbCard) {
		double amount = 0;
		// 当前日期
		Calendar nowCal = Calendar.getInstance();
		int today = nowCal.get(Calendar.DATE);
		// Returns 0 when today lies outside the window in which a bill is owed. Example with
		// statement day 5 and repayment day 25: on day 10 the cycle ending this month's 5th is
		// summed, while on day 3 or day 26 the result is 0.
		if (cbCard.getCurrentRepaymentDate() > cbCard.getCurrentStatementDate()) {
			// 若还款日在账单日之后
			if (today > cbCard.getCurrentStatementDate() && today <= cbCard.getCurrentRepaymentDate()) {
				// 现在时间在本次账单日和还款日之间，计算账单周期：上月账单日至本月账单日
				amount = calcCycleAmount(nowCal, cbCard);
			}
		}
		else if (cbCard.getCurrentRepaymentDate() < cbCard.getCurrentStatementDate()) {
			// 若还款日在账单日之前，今天在还款日和账单日之间时不计算
			if (today <= cbCard.getCurrentRepaymentDate()) {
				// 今天不晚于还款日，取上个月的账单周期
				nowCal.add(Calendar.MONTH, -1);
				// Example with statement day 20 and repayment day 10: on day 8 the cycle ending
				// last month's 20th is used, on day 22 the one ending this month's 20th, and on
				// day 15 neither, leaving 0.
				amount = calcCycleAmount(nowCal, cbCard);
			}
			else if (today > cbCard.getCurrentStatementDate()) {
				// 今天已过账单日，取本月的账单周期
				amount = calcCycleAmount(nowCal, cbCard);
			}
		}
		else {
			// 还款日和账单日在同一天
			if (today > cbCard.getCurrentStatementDate()) {
				amount = calcCycleAmount(nowCal, cbCard);
			}
			else {
				// When both days coincide, the shared day itself still counts toward the previous
				// month's cycle.
				nowCal.add(Calendar.MONTH, -1);
				amount = calcCycleAmount(nowCal, cbCard);
			}
		}
		return amount;
	}

	/**
	 * Every branch measures toward repaymentDate. statementDate only chooses the formula, based on
	 * how the two days compare and whether now is past the end of this month's statement day.
	 */
	private int daysUntilStatement(int statementDate, int repaymentDate) {
		int daysUntil = 0;
		Calendar nowCal = Calendar.getInstance();
		Calendar statementDay = (Calendar) nowCal.clone();
		statementDay.set(Calendar.DATE, statementDate);
		setEndOfDay(statementDay);
		if (statementDate > repaymentDate) {
			if (nowCal.after(statementDay)) {
				// C.A. 今天已经过了当月账单日，计算到下个还款日（下个账单日）的天数
				daysUntil = daysUntilDate(nowCal, repaymentDate);
			}
			else {
				// A.A. 今天还在当月账单日之前，计算到当月还款日（账单日）的天数
				daysUntil = daysSinceDate(nowCal, repaymentDate);
			}
		}
		else if (statementDate < repaymentDate) {
			if (nowCal.after(statementDay)) {
				// A.C. 今天已经过了当月账单日，计算到当月还款日的天数
				daysUntil = daysSinceDate(nowCal, repaymentDate);
			}
			else {
				// C.C. 今天还在下一个账单日前，计算下一个账单日的天数
				daysUntil = repaymentDate - nowCal.get(Calendar.DAY_OF_MONTH);
			}
		}
		else {
			// 账单日和还款日同一天
			if (nowCal.after(statementDay)) {
				// C.S. 今天已经过了当月账单日，计算到下个还款日（下个账单日）的天数
				daysUntil = daysUntilDate(nowCal, repaymentDate);
			}
			else {
				// A.S. 今天还在当月账单日之前，计算到当月还款日（账单日）的天数
				daysUntil = daysSinceDate(nowCal, repaymentDate);
			}
		}
		return daysUntil;
	}

	/**
	 * 计算still到本月剩余天数、下月天数与targetDate之和
	 *
	 * @param still 参考日期
	 * @param targetDate 目标日
	 * @return 天数
	 */
	private int daysUntilDate(Calendar still, int targetDate) {
		// Example: on day 20 of a 30-day month, with a 31-day next month and target 5, the result
		// is (30 - 20) + 31 + 5 = 46.
		int daysUntil = 0;
		Calendar tempCal = (Calendar) still.clone();
		// 获取下月初
		tempCal.add(Calendar.MONTH, 1);
		tempCal.set(Calendar.DATE, 1);
		// 退回到本月末，得到本月剩余天数
		tempCal.add(Calendar.DATE, -1);
		daysUntil += tempCal.get(Calendar.DATE) - still.get(Calendar.DATE);
		// 加上下月的天数
		tempCal.set(Calendar.DATE, 1);
		tempCal.add(Calendar.MONTH, 2);
		tempCal.add(Calendar.DATE, -1);
		daysUntil += tempCal.get(Calendar.DATE);
		daysUntil += targetDate;
		return daysUntil;
	}

	/**
	 * 计算start到本月末的剩余天数与periodDate之和
	 *
	 * @param start 参考日期
	 * @param periodDate 目标日
	 * @return 天数
	 */
	private int daysSinceDate(Calendar start, int periodDate) {
		// Example: on day 20 of a 30-day month with periodDate 5, the result is (30 - 20) + 5 =
		// 15.
		int daysSince = 0;
		Calendar tempCal = (Calendar) start.clone();
		// 获取下月初
		tempCal.add(Calendar.MONTH, 1);
		tempCal.set(Calendar.DATE, 1);
		// 退回到本月末，得到本月剩余天数
		tempCal.add(Calendar.DATE, -1);
		daysSince += tempCal.get(Calendar.DATE) - start.get(Calendar.DATE);
		daysSince += periodDate;
		return daysSince;
	}

	private int daysUntilRepayment(int repaymentDate) {
		// repaymentCal keeps the current time of day, so on the repayment day itself after() is
		// false and the result is 0. Example: on day 28 of a 30-day month with repayment day 5,
		// the first branch gives 30 - 28 + 5 = 7; on day 3 the second branch gives 2.
		Calendar nowCal = Calendar.getInstance();
		Calendar repaymentCal = (Calendar) nowCal.clone();
		repaymentCal.set(Calendar.DATE, repaymentDate);
		int daysUntilRepayment;
		if (nowCal.after(repaymentCal)) {
			// 若当前时间处于还款日之后，从下一期还款时间开始计算
			repaymentCal.add(Calendar.MONTH, 1);
			repaymentCal.set(Calendar.DATE, 1);
			repaymentCal.add(Calendar.DATE, -1);
			daysUntilRepayment = repaymentCal.get(Calendar.DATE) - nowCal.get(Calendar.DATE) + repaymentDate;
		}
		else {
			// 现在处于下一个还款日之前，计算从现在到还款日的时间间隔
			daysUntilRepayment = repaymentDate - nowCal.get(Calendar.DATE);
		}
		return daysUntilRepayment;
	}

	/**
	 * 重新读取交易记录并刷新卡片余额
	 */
	public static BankCard refreshModel(Context context, BankCard bankCard) {
		// Returns null only for a null card; otherwise the same card instance is updated and
		// returned.
		BankCard bankCardTemp = null;
		if (bankCard == null) {
			return bankCardTemp;
		}
		else {
			BillDao dao = BillDao.getInstance(context);
			// The card's trade list is replaced in place with every bill BillDao returns, before
			// either balance rebuild reads it.
			ArrayList<TradeRecord> bills = dao.queryBills(bankCard);
			bankCard.getTrades().clear();
			bankCard.getTrades().addAll(bills);
			// Any type other than CREDIT_CARD, including a null type, takes the debit path.
			if (bankCard.getCardType() == CardType.CREDIT_CARD) {
				return refreshCredit(bankCard);
			}
			else {
				return refreshDeposit(bankCard);
			}
		}
	}

	private static BankCard refreshDeposit(BankCard bankCard) {
		ArrayList<TradeRecord> trades = bankCard.getTrades();
		// Starts from the stored balance and applies only processable trades later than
		// lastTradeTime, so trades already applied are skipped on the next refresh.
		double amount = bankCard.getAmount();
		long lastTradeTime = bankCard.getLastTradeTime();
		for (TradeRecord trade : trades) {
			if (trade.isProcessable() && trade.getTime() > lastTradeTime) {
				// An amount other than -1 replaces the running balance. With -1, money is applied
				// instead: negative for OUTLAY, positive for any other type. Example: stored 500,
				// then an OUTLAY of 200 with amount -1 gives 300, then a later trade carrying
				// amount 1000 gives 1000.
				if (trade.getAmount() != -1) {
					amount = trade.getAmount();
				}
				else {
					amount += trade.getTradeType() == TradeType.OUTLAY ? (-1d * trade.getMoney()) : trade.getMoney();
				}
				// Follows list order, so this ends as the time of the last trade applied.
				lastTradeTime = trade.getTime();
			}
		}
		// 余额为负时设为0
		amount = amount < 0 ? 0 : amount;
		bankCard.setAmount(amount);
		bankCard.setLastTradeTime(lastTradeTime);
		return bankCard;
	}

	private static BankCard refreshCredit(BankCard bankCard) {
		ArrayList<TradeRecord> trades = bankCard.getTrades();
		// Unlike the debit path, this starts from the full credit line every time and replays each
		// processable trade from the cycle start. The stored balance is not reused, and the stored
		// update time is kept when nothing applies.
		double remainingBalance = bankCard.getCreditLine();
		long lastUpdateTime = bankCard.getBalanceUpdateTime();
		long startTimeInMillis = getCycleStartMillis(bankCard);
		for (TradeRecord trade : trades) {
			if (trade.isProcessable() && trade.getTime() >= startTimeInMillis) {
				if (trade.getAmount() != -1) {
					remainingBalance = trade.getAmount();
				}
				else {
					remainingBalance += trade.getTradeType() == TradeType.OUTLAY ? (-1d * trade.getMoney()) : trade.getMoney();
				}
				lastUpdateTime = trade.getTime();
			}
		}
		remainingBalance = remainingBalance < 0 ? 0 : remainingBalance;
		bankCard.setRemainingBalance(remainingBalance);
		bankCard.setBalanceUpdateTime(lastUpdateTime);
		return bankCard;
	}

	/**
	 * 获取当前账单期起始日
	 */
	private static long getCycleStartMillis(BankCard card) {
		// cycleEndCal is this month's repayment day at 00:00, so now counts as after it from the
		// start of repayment day.
		Calendar now = Calendar.getInstance();
		int statementDate = card.getCurrentStatementDate();
		int repaymentDate = card.getCurrentRepaymentDate();
		Calendar cycleEndCal = (Calendar) now.clone();
		cycleEndCal.set(Calendar.DATE, repaymentDate);
		clearTime(cycleEndCal);
		Calendar cycleStartCal = (Calendar) cycleEndCal.clone();
		cycleStartCal.set(Calendar.DAY_OF_MONTH, statementDate);
		if (statementDate > repaymentDate) {
			if (now.after(cycleEndCal)) {
				// C.A. 今天已经过了本月还款日，取上个月账单日时间
				cycleStartCal.add(Calendar.MONTH, -1);
			}
			else {
				// A.A. 今天在本月还款日前，计算到倒数第二个账单日之后
				cycleStartCal.add(Calendar.MONTH, -2);
			}
		}
		else if (statementDate < repaymentDate) {
			// Example with statement day 5 and repayment day 25: on day 28 the cycle starts at
			// 00:00 on this month's 6th, while on day 10 it starts on the 6th of the previous
			// month.
			if (now.after(cycleEndCal)) {
				// A.C. 今天已经过了本月还款日，取本月账单日时间
			}
			else {
				// C.C. 今天在本月还款日前，计算到上个账单日之后
				cycleStartCal.add(Calendar.MONTH, -1);
			}
		}
		else {
			// 账单日和还款日同一天
			if (now.after(cycleEndCal)) {
				// 今天已经过了本月还款日，取上个月账单日时间
				cycleStartCal.add(Calendar.MONTH, -1);
			}
			else {
				// 今天在本月还款日前，计算到倒数第二个账单日
				cycleStartCal.add(Calendar.MONTH, -2);
			}
		}
		// The statement day is resolved again for the month finally chosen. An END_OF_MONTH day
		// differs between months, and the earlier set may have been clipped by the month shift.
		int date = card.computeStatementDate(cycleStartCal.get(Calendar.YEAR), cycleStartCal.get(Calendar.MONTH));
		cycleStartCal.set(Calendar.DAY_OF_MONTH, date);
		// 账单日当天不计入，从下一天开始
		cycleStartCal.add(Calendar.DATE, 1);
		return cycleStartCal.getTimeInMillis();
	}
}
