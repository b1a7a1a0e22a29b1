/*
 * Posted by TotalExpenditureLoadRunnable once items is set, it reaches the activity through the
 * load runnable and calls showList.
 */
package com.android.wangcai.activity;

class TotalExpenditureRefreshRunnable implements Runnable {
    final TotalExpenditureLoadRunnable owner;


    TotalExpenditureRefreshRunnable(TotalExpenditureLoadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.activity.showList();
    }
}
