/*
 * Builds the get_business_info request, with no extra parameters. Its reply goes to
 * BusinessInfoParser, which is given the context.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.BusinessInfoParser;

/**
 * Loads the financial services; the parser keeps a copy of the reply in temp_business_info.xml.
 */
public class BusinessInfoRequest extends TaskResult {

    public BusinessInfoRequest(Context context) {
        // Set before any request is made, since TaskResult reads method and response from the
        // fields.
        super.method = 0;
        super.response = new BusinessInfoParser(context);
    }

    @Override
    protected String getAction() {
        return "get_business_info";
    }

}
