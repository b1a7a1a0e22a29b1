/*
 * Orders bank cards for the card list, with the most recent last trade first and missing data
 * last. Every check sets ret for an ascending order, and the single negation at the end reverses
 * it. BankCardFragment sorts its loaded cards with this comparator after each card has been given
 * its summary.
 */
package com.android.wangcai.fragment;

import com.android.wangcai.model.BankCard;

import java.util.Comparator;

class BankCardComparator implements Comparator<BankCard>{
	final BankCardFragment fragment;
	
	BankCardComparator(BankCardFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public int compare(BankCard lhs, BankCard rhs) {
		return compareCards(lhs, rhs);
	}
	
	/**
	 * 比较两个bankCard对象，根据最后消费时间排序，最后消费时间越靠近现在排在越前面<br>
	 * 另外，今天到期的银行卡排在前面
	 */
	public int compareCards(BankCard lhs, BankCard rhs) {
		int ret = 0;
		// Missing data sorts last. A null card, a card with no summary or a summary with no last
		// trade gives ret -1 when it is on the left, and the final negation turns that into 1, so
		// it goes after the other card. Two cards missing the same data compare equal.
		if(lhs == null && rhs == null){
			ret = 0;
		}else if(lhs == null && rhs != null){
			ret = -1;
		}else if(lhs != null && rhs == null){
			ret = 1;
		}else if(lhs.getSummary() == null && rhs.getSummary() == null){
			ret =  0;
		}else if(lhs.getSummary() == null && rhs.getSummary() != null){
			ret = -1;
		}else if(lhs.getSummary() != null && rhs.getSummary() == null){
			ret = 1;
		}else if(lhs.getSummary().getLastTrade() == null && rhs.getSummary().getLastTrade() == null){
			ret = 0;
		}else if(lhs.getSummary().getLastTrade() == null && rhs.getSummary().getLastTrade() != null){
			ret = -1;
		}else if(lhs.getSummary().getLastTrade() != null && rhs.getSummary().getLastTrade() == null){
			ret = 1;
		}else{
			long time1 = lhs.getSummary().getLastTrade().getTime();
			long time2 = rhs.getSummary().getLastTrade().getTime();
			boolean gracePeriodDay1 = lhs.getSummary().isGracePeriodDay();
			boolean gracePeriodDay2 = rhs.getSummary().isGracePeriodDay();
			// When both are on their grace period day, the newer trade comes first. When only one
			// is, that card comes first whatever its time.
			if(gracePeriodDay1 && gracePeriodDay2){
				if(time1 < time2){
					ret = -1;
				}else if(time1 > time2){
					ret = 1;
				}
			}else if(time1 < time2){
				ret = gracePeriodDay1 ? 1 : -1;
			}else if(time1 > time2){
				ret = gracePeriodDay2 ? -1 : 1;
			}else if(gracePeriodDay1){
				ret = 1;
			}else if(gracePeriodDay2){
				ret =  -1;
			}
		}
		// Suppose lhs has time 100, rhs has time 50 and neither is on its grace period day. Then
		// ret is 1 and -1 is returned, so lhs sorts first. If only rhs were on its grace period
		// day, ret would be -1 and 1 would be returned, so rhs would sort first.
		return -ret;
	}
}
