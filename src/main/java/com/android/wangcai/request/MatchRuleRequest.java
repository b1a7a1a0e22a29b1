/*
 * Builds the get_matche_rule_v2 request, sending the rule version the client holds. Its reply goes
 * to MatchRuleParser.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.MatchRuleParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the SMS match rule when the server's is newer than cfgVersion, the version the client holds.
 */
public class MatchRuleRequest extends TaskResult {

    private int cfgVersion;

    public MatchRuleRequest(int cfgVersion) {
        this.cfgVersion = cfgVersion;
        super.method = 0;
        super.response = new MatchRuleParser();
    }

    @Override
    protected String getAction() {
        return "get_matche_rule_v2";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        // A client holding version 5 sends cfg_version "5"; the request's name in getAction must
        // match the server's spelling.
        params.put("cfg_version", cfgVersion + "");
        return params;
    }

}
