/*
 * Requests the "change_pwd" action with a ChangePwdResponse as its response object. The phone
 * number and both passwords go in as extra parameters.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.ChangePwdResponse;
import com.android.wangcai.util.PasswordCipher;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdRequest extends TaskResult {

    private String phoneNumber;
    private String oldPwd;
    private String newPwd;

    public ChangePwdRequest(String phoneNumber, String oldPwd, String newPwd) {
        this.phoneNumber = phoneNumber;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
        super.method = 0;
        super.response = new ChangePwdResponse();
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phoneNumber);
        // Both passwords go through PasswordCipher.encrypt with the same DEFAULT_KEY before they
        // are added. The phone number is sent exactly as given.
        params.put("old_pwd", PasswordCipher.encrypt(oldPwd, PasswordCipher.DEFAULT_KEY));
        params.put("new_pwd", PasswordCipher.encrypt(newPwd, PasswordCipher.DEFAULT_KEY));
        return params;
    }

    @Override
    protected String getAction() {
        return "change_pwd";
    }

}
