/*
 * Handles the choice in AddBankCardActivity's card type dialog. It stores the type on the
 * activity, shows its label and lets the activity switch its type-specific fields.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wangcai.model.BankCard.CardType;

class BankCardTypeItemClickListener implements AdapterView.OnItemClickListener {
    final AddBankCardActivity activity;


    BankCardTypeItemClickListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The dialog closes first; any position other than 0 counts as a deposit card.
        activity.cardTypeDialog.dismiss();
        // Same order as cardTypeNames: 0 is the credit card, 1 the deposit card.
        activity.initialCardType = position == 0 ? CardType.CREDIT_CARD : CardType.DEPOSIT_CARD;
        activity.cardTypeTv.setText(activity.initialCardType.getLabelResId());
        activity.updateCardTypeVisibility(activity.initialCardType);
    }
}
