/*
 * Runnable that opens one credit card offer in BrowserActivity and then finishes
 * ApplyForCreditCardActivity, so the browser screen replaces it, and the visit is recorded.
 */
package com.android.wangcai.activity;

import com.android.wangcai.model.CreditCardItem;

class ApplyForCreditCardOpenDetailRunnable implements Runnable {
    final ApplyForCreditCardActivity activity;

    final CreditCardItem offer;


    ApplyForCreditCardOpenDetailRunnable(ApplyForCreditCardActivity activity, CreditCardItem offer) {
        this.activity = activity;
        this.offer = offer;
    }

    @Override
    public void run() {
        BrowserActivity.start(activity,
                offer.getRequestUrl(),
                offer.getBankName());
        activity.finish();
        // Passing 0 for both animations suppresses the closing transition.
        activity.overridePendingTransition(0, 0);
        activity.saveHistory("goto_apply_credit_card_detail");
    }
}
