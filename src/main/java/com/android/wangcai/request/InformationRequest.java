/*
 * Builds the get_information request for one page of one information type, with the caller's
 * refresh time. The reply goes to InformationListParser. All three values are fixed at
 * construction and sent as decimal strings.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.InformationListParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page (from 0) of the information list of a type; page 0 also carries the recommendations. time is the
 * caller's last refresh in seconds, or 1 for a fresh load.
 */
public class InformationRequest extends TaskResult {

    private int infoType;
    private int page;
    private long refreshTime;

    public InformationRequest(boolean isAppend, int infoType, int page, long refreshTime) {
        this.infoType = infoType;
        this.page = page;
        this.refreshTime = refreshTime;
        super.method = 0;
        super.response = new InformationListParser();
    }

    @Override
    protected String getAction() {
        return "get_information";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("info_type", infoType + "");
        params.put("page", page + "");
        params.put("time", refreshTime + "");
        return params;
    }

}
