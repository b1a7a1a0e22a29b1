/*
 * Orders TradeRecords by getTime, ascending. Equal times compare as 0, so a stable sort keeps
 * their original order.
 */
package com.android.wangcai.sms;

import com.android.wangcai.model.TradeRecord;

import java.util.Comparator;

/**
 * Oldest trade first, so the last trade of a sorted list is the newest.
 */
class TradeComparator implements Comparator<TradeRecord> {

    @Override
    public int compare(TradeRecord lhs, TradeRecord rhs) {
        return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
    }
}
