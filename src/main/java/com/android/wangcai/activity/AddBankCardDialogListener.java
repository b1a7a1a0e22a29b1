/*
 * Listener for a text dialog on AddBankCardActivity: confirm dismisses the shared alertDialog,
 * while cancel does nothing, so the dialog stays open.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.dialog.TextDialog;

class AddBankCardDialogListener implements TextDialog.OnTextDialogClickListener {
    final AddBankCardActivity activity;


    AddBankCardDialogListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickConfirmBtn(View v) {
        activity.alertDialog.dismiss();
    }

    @Override
    public void onClickCancelBtn(View v) {
    }
}
