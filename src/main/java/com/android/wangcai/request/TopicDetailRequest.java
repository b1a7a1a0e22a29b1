/*
 * Builds the get_topic_detail request, sent by GET and read by TopicDetailParser. The topic id,
 * page index and last refresh time go out as decimal strings next to the common parameters.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.TopicDetailParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page (from 0) of the articles of a topic. time is the caller's last refresh in seconds, or 1 for a fresh
 * load.
 */
public class TopicDetailRequest extends TaskResult {

    private int topicId;
    private int pageIndex;
    private long lastRefreshTime;

    public TopicDetailRequest(int topicId, boolean forceLoad, int pageIndex, long lastRefreshTime) {
        this.topicId = topicId;
        this.pageIndex = pageIndex;
        this.lastRefreshTime = lastRefreshTime;
        super.method = 0;
        super.response = new TopicDetailParser();
    }

    @Override
    protected String getAction() {
        return "get_topic_detail";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topic_id", topicId + "");
        params.put("page", pageIndex + "");
        // Sent exactly as given. The value 1 for a fresh load must come from the caller, since
        // nothing here substitutes it.
        params.put("time", lastRefreshTime + "");
        return params;
    }

}
