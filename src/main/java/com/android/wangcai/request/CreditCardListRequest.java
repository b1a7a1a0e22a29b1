/*
 * Builds the get_credit_card_list request for one page of offers and parses the reply with
 * CreditCardListParser. The page is fixed at construction.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.CreditCardListParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page (from 0) of credit-card offers; the parser keeps a copy of the reply in temp_apply_card.xml.
 */
public class CreditCardListRequest extends TaskResult {

    private int page;

    public CreditCardListRequest(Context context, int page) {
        this.page = page;
        super.method = 0;
        super.response = new CreditCardListParser(context);
    }

    @Override
    protected String getAction() {
        return "get_credit_card_list";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        return params;
    }

}
