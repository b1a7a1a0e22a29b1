/*
 * Buttons of the ignore dialog in EnterAccountActivity: confirm dismisses it, marks the current
 * account as reserved through accountDao, logs the ignore action and closes the activity, while
 * cancel only dismisses the dialog.
 */
package com.android.wangcai.activity;

import android.view.View;

import com.android.wangcai.dialog.TextDialog;

class EnterAccountDialogListener implements TextDialog.OnTextDialogClickListener {
    final EnterAccountActivity activity;


    EnterAccountDialogListener(EnterAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickConfirmBtn(View v) {
        activity.ignoreDialog.dismiss();//忽略
        activity.accountDao.markReserved(activity.account.getId());
        activity.logAction("click_uncertain_bill_ignore");
        activity.finish();
    }

    @Override
    public void onClickCancelBtn(View v) {
        activity.ignoreDialog.dismiss();
    }
}
