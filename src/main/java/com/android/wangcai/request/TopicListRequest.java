/*
 * Builds the get_topic_list request, sent by GET and read by TopicListParser, with the page index
 * and the refresh time.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.TopicListParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page (from 0) of special topics. time is the caller's last refresh in seconds, or 1 for a fresh load.
 */
public class TopicListRequest extends TaskResult {

    private int page;
    private long time;

    public TopicListRequest(boolean isUpAnime, int page, long time) {
        this.page = page;
        this.time = time;
        super.method = 0;
        super.response = new TopicListParser();
    }

    @Override
    protected String getAction() {
        return "get_topic_list";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        // Appending "" writes the numbers in decimal: page 2 and time 1 become the values "2" and
        // "1".
        params.put("page", page + "");
        params.put("time", time + "");
        return params;
    }

}
