/*
 * Builds the lost_pwd request for one phone number and parses the reply with ResetPwdParser.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.ResetPwdParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send the password of a phone number to that phone by SMS.
 */
public class LostPwdRequest extends TaskResult {

    private String phoneNumber;

    public LostPwdRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        super.method = 0;
        super.response = new ResetPwdParser();
    }

    @Override
    protected String getAction() {
        return "lost_pwd";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        // The number is sent as given, with no format check; a null number puts a null value in
        // the map.
        params.put("phone_number", phoneNumber);
        return params;
    }

}
