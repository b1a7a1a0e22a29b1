/*
 * Privacy switch listener for PrivacyProtectionActivity: the hint always follows the switch state,
 * while enabling privacy depends on whether a password is already stored.
 */
package com.android.wangcai.activity;

import android.content.Intent;
import android.widget.CompoundButton;

import com.android.wangcai.util.PreferenceStore;

class PrivacyProtectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PrivacyProtectionActivity activity;


    PrivacyProtectionCheckListener(PrivacyProtectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            activity.updateHint(checked);
            // Without a stored password, UserRegisterActivity opens for a result under
            // REQUEST_CHANGE_PWD and privacy is not enabled here. With a stored password, privacy
            // is enabled at once.
            if (!PreferenceStore.hasEnterPwd(activity)) {

                Intent intent = new Intent(activity,
                        UserRegisterActivity.class);
                activity.startActivityForResult(intent,
                        PrivacyProtectionActivity.REQUEST_CHANGE_PWD);
            } else {
                activity.setPrivacyEnabled(checked);
            }
        } else {
            // Turning protection off needs no password check.
            activity.updateHint(checked);
            activity.setPrivacyEnabled(checked);
        }
    }
}
