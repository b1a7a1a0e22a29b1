/*
 * Requests the "get_bank_service_type" action, using a BankServiceTypeResponse as its response
 * object. The base TaskResult builds the query, and this class adds only cfg_version.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.BankServiceTypeResponse;

import java.util.HashMap;
import java.util.Map;

public class BankServiceTypeRequest extends TaskResult {

    private int cfgVersion;

    public BankServiceTypeRequest(int cfgVersion) {
        this.cfgVersion = cfgVersion;
        super.method = 0;
        super.response = new BankServiceTypeResponse();
    }

    @Override
    protected String getAction() {
        return "get_bank_service_type";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        // The int is sent as a decimal string, for example 12 becomes "12".
        params.put("cfg_version", "" + this.cfgVersion);
        return params;
    }

}
