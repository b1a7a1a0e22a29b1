/*
 * Builds the set_pwd request: the constructor picks GET (method 0) and a SetPwdParser for the
 * reply. getExtraParams then adds the phone number, the verification code and the encrypted
 * password to the common parameters that TaskResult.buildQuery signs.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.SetPwdParser;
import com.android.wangcai.util.PasswordCipher;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a phone: the verification code sent to it and the password to keep, sent encrypted.
 */
public class SetPwdRequest extends TaskResult {

    private String phoneNumber;
    private String verCode;
    private String pwd;

    public SetPwdRequest(String phoneNumber, String verCode, String pwd) {
        this.phoneNumber = phoneNumber;
        this.verCode = verCode;
        this.pwd = pwd;
        super.method = 0;
        super.response = new SetPwdParser();
    }

    @Override
    protected String getAction() {
        return "set_pwd";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phoneNumber);
        params.put("ver_code", verCode);
        // The plain pwd field never goes out; the value sent, and also the value covered by
        // checksign, is the PasswordCipher.encrypt output under the default key.
        params.put("pwd", PasswordCipher.encrypt(pwd, PasswordCipher.DEFAULT_KEY));
        return params;
    }

}
