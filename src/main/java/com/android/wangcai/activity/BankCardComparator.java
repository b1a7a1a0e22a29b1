/*
 * Orders bank cards for display with the most recently traded card first. Null cards, cards
 * without a summary and cards whose summary has no last trade date all sort after cards that have
 * them. Two cards tied at any of these levels compare as equal.
 */
package com.android.wangcai.activity;

import com.android.wangcai.model.BankCard;

import java.util.Comparator;

/**
 * 银行卡界面，银行卡排序Comparator。
 */
class BankCardComparator implements Comparator {
	final BankCardActivity activity;

	BankCardComparator(BankCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByTimestamp((BankCard) arg0, (BankCard) arg1);
	}

	public int compareByTimestamp(BankCard card0, BankCard card1) {
		int result = 0;
		// card0，card1对象为空的情况。
		if (card0 == null && card1 == null) {
			// 两个对象都是空的，不需要排序。
		} else if (card0 == null && card1 != null) {
			// 卡对象为空的放在后面。
			result = -1;
		} else if (card0 != null && card1 == null) {
			// 卡对象为空的放在后面。
			result = 1;
		}
		// card0，card1对象Summary为空的情况。
		else if (card0.getSummary() == null && card1.getSummary() == null) {
			// 两个对象都是空的，不需要排序。
		} else if (card0.getSummary() == null && card1.getSummary() != null) {
			// 没有账单的资产概括放在后面。
			result = -1;
		} else if (card0.getSummary() != null && card1.getSummary() == null) {
			// 没有账单的资产概括放在后面。
			result = 1;
		}
		// card0，card1对象Summary的date为空的情况。
		else if (card0.getSummary().getLastTrade() == null
				&& card1.getSummary().getLastTrade() == null) {
			// 两个对象都是空的，不需要排序。
		} else if (card0.getSummary().getLastTrade() == null
				&& card1.getSummary().getLastTrade() != null) {
			// 没有账单的资产概括放在后面。
			result = -1;
		} else if (card0.getSummary().getLastTrade() != null
				&& card1.getSummary().getLastTrade() == null) {
			// 没有账单的资产概括放在后面。
			result = 1;
		}
		// card0，card1对象都不为空的情况。
		else {
			// This branch runs only when both cards, both summaries and both last-trade dates are
			// non-null. Comparing with < and > instead of subtracting keeps large time differences
			// from overflowing an int.
			long time0 = card0.getSummary().getLastTrade().getTime();
			long time1 = card1.getSummary().getLastTrade().getTime();
			if (time0 < time1) {
				result = -1;
			} else if (time0 > time1) {
				result = 1;
			}
		}
		// The branches above rank the older or missing value lower, and negating the result
		// reverses that. Example: times 100 and 200 give -1, which is returned as 1, so the card
		// traded at 200 sorts ahead.
		return -result;
	}
}
