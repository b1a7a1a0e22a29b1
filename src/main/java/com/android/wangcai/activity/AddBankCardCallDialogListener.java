/*
 * Handles the two buttons of a text dialog shown by AddBankCardActivity: confirm dismisses the
 * shared alertDialog and starts a phone call to the number in the activity's phoneInfo, and cancel
 * only dismisses it.
 */
package com.android.wangcai.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.wangcai.dialog.TextDialog;

class AddBankCardCallDialogListener implements TextDialog.OnTextDialogClickListener {
    final AddBankCardActivity activity;


    AddBankCardCallDialogListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickConfirmBtn(View v) {
        activity.alertDialog.dismiss();
        // ACTION_CALL dials the number directly instead of opening the dialer. Any exception from
        // building the intent or starting the call is only printed, so the dialog is already gone
        // but no call is made.
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
                    "tel:" + activity.phoneInfo.getPhone()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    @Override
    public void onClickCancelBtn(View v) {
        activity.alertDialog.dismiss();
    }
}
