/*
 * Background step of the total expenditure screen: it builds card summaries from BillDao for the
 * cards CardDao returns, stores them in the activity, then posts TotalExpenditureRefreshRunnable
 * to the activity's handler.
 */
package com.android.wangcai.activity;

import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;

class TotalExpenditureLoadRunnable implements Runnable {
    final TotalExpenditureActivity activity;


    TotalExpenditureLoadRunnable(TotalExpenditureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BillDao billDao = BillDao.getInstance(activity);
        CardDao cardDao = CardDao.getInstance(activity);

        // items is assigned before the post, so the refresh runnable's showList finds the finished
        // summaries.
        activity.items = billDao.buildCardSummaries(cardDao.getCards(true));
        TotalExpenditureActivity.handler.post(new TotalExpenditureRefreshRunnable(this));
    }
}
