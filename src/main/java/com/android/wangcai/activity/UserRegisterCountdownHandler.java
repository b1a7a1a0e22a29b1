/*
 * Handler that drives the verification code countdown of UserRegisterActivity: each message with
 * what 0 counts down one step from 60 and shows the remaining count on the code button.
 */
package com.android.wangcai.activity;

import android.os.Handler;
import android.os.Message;

import com.android.wangcai.R;

class UserRegisterCountdownHandler extends Handler {
    final UserRegisterActivity activity;

    private int countdown = 60;


    UserRegisterCountdownHandler(UserRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                countdown--;
                // The first tick shows 59 and the 59th shows 1. The 60th reaches 0, so the
                // activity's timer is cancelled and cleared, the button is reset, and the count
                // returns to 60 for the next request.
                if (countdown <= 0) {
                    activity.countdownTimer.cancel();
                    activity.countdownTimer = null;
                    activity.resetCodeButton();
                    countdown = 60;
                } else {
                    activity.getCodeButton.setText(countdown + activity.getString(R.string.verification_code_hint));
                }
                break;
            default:
                break;
        }
    }
}
