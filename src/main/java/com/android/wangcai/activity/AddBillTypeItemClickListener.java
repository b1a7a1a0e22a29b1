/*
 * Click listener for the trade type list of AddBillActivity: it labels the choice according to the
 * card type, resets the category when a deposit card's trade direction flips, then records the new
 * direction and refreshes the last line's visibility.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.model.TradeRecord;

class AddBillTypeItemClickListener implements AdapterView.OnItemClickListener {
    final AddBillActivity activity;


    AddBillTypeItemClickListener(AddBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        activity.tradeTypeDialog.dismiss();
        // Credit cards take the repayment/outlay labels and deposit cards the income/outlay
        // labels, and any other card type leaves the label unchanged.
        switch (activity.card.getCardType()) {
            case CREDIT_CARD:
                activity.tradeTypeTv.setText(activity.repaymentOutlayTypes[position]);
                break;
            case DEPOSIT_CARD:
                activity.tradeTypeTv.setText(activity.incomeOutlayTypes[position]);
                //重置所有和交易分类有关的内容
                if ((activity.tradeProperty == TradeRecord.TradeType.INCOME && position == 1)
                        || (activity.tradeProperty == TradeRecord.TradeType.OUTLAY && position == 0)) {
                    activity.resetCategory();
                }
                break;
        }
        // Position 0 means INCOME and position 1 means OUTLAY, and any other position keeps the
        // previous direction.
        switch (position) {
            case 0:
                activity.tradeProperty = TradeRecord.TradeType.INCOME;
                break;
            case 1:
                activity.tradeProperty = TradeRecord.TradeType.OUTLAY;
                break;
        }
        activity.updateLastLineVisibility();
    }
}
