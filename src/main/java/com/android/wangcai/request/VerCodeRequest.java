/*
 * Builds the get_ver_code request, sent by GET with only the phone number beyond the common
 * parameters; a GenericInfoParser named after the action reads the reply.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.GenericInfoParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a verification code to a phone by SMS, for registering it.
 */
public class VerCodeRequest extends TaskResult {

    private String phoneNumber;

    public VerCodeRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        super.method = 0;
        super.response = new GenericInfoParser(getAction());
    }

    @Override
    protected String getAction() {
        return "get_ver_code";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        // A null phone number goes out as an empty value, because encodeParams turns null into "".
        params.put("phone_number", phoneNumber);
        return params;
    }

}
