/*
 * Builds the user_login request, sent by GET with a GenericInfoParser named after the action. The
 * phone number goes out as it is, and the password only after PasswordCipher.encrypt with the
 * default key.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.GenericInfoParser;
import com.android.wangcai.util.PasswordCipher;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks a phone number and its password with the server; the password is sent encrypted.
 */
public class UserLoginRequest extends TaskResult {

    private String phoneNumber;
    private String pwd;

    public UserLoginRequest(String phoneNumber, String pwd) {
        this.phoneNumber = phoneNumber;
        this.pwd = pwd;
        super.method = 0;
        // getAction can run from the constructor because it returns a constant and reads no field,
        // so the parser is named user_login.
        super.response = new GenericInfoParser(getAction());
    }

    @Override
    protected String getAction() {
        return "user_login";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phoneNumber);
        params.put("pwd", PasswordCipher.encrypt(pwd, PasswordCipher.DEFAULT_KEY));
        return params;
    }

}
