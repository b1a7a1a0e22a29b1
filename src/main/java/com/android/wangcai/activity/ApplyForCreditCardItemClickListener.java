/*
 * Click listener for the credit card offer list of ApplyForCreditCardActivity. The clicked
 * position indexes the raw offers list, whose entry is cast to CreditCardItem. The offer's request
 * URL then opens in BrowserActivity, titled with the bank name, and the click is recorded under a
 * fixed history key.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import com.android.wangcai.model.CreditCardItem;

class ApplyForCreditCardItemClickListener implements AdapterView.OnItemClickListener {
    final ApplyForCreditCardActivity activity;
    final List offers;


    ApplyForCreditCardItemClickListener(ApplyForCreditCardActivity activity, List offers) {
        this.activity = activity;
        this.offers = offers;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CreditCardItem offer = (CreditCardItem) offers.get(position);
        BrowserActivity.start(activity,
                offer.getRequestUrl(),
                offer.getBankName());
        activity.saveHistory("goto_apply_credit_card_detail");
    }
}
