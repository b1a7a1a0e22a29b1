/*
 * Click listener for FinancialServicesActivity's service list: the clicked position is a direct
 * index into the given list of FinancialServicesModel items.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import com.android.wangcai.model.FinancialServicesModel;

class FinancialServicesItemClickListener implements AdapterView.OnItemClickListener {
    final FinancialServicesActivity activity;
    final List<FinancialServicesModel> items;


    FinancialServicesItemClickListener(FinancialServicesActivity activity, List<FinancialServicesModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        FinancialServicesModel item = items.get(position);
        // Type 1 opens the in-app credit card application screen. Every other type opens the
        // item's URL in BrowserActivity, with the item name as the title.
        if (item.getType() == 1) {
            ApplyForCreditCardActivity.start(activity);
        } else {
            BrowserActivity.start(activity, item.getItemUrl(), item.getName());
        }
    }
}
