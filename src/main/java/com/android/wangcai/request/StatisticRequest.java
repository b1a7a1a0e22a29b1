/*
 * Uploads a batch of statistics events as a single data parameter sent by POST (method 1), with a
 * GenericInfoParser named after the action for the reply. getEventCount reads the same JSON text
 * so the caller can tell how many stored events this upload covered.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.GenericInfoParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads stored statistics events, a JSON array of objects with event, keys, values and time.
 */
public class StatisticRequest extends TaskResult {

    private String eventData;

    public StatisticRequest(String eventData) {
        this.eventData = eventData;
        // up to 100 events: sent as a form body
        super.method = 1;
        super.response = new GenericInfoParser(getAction());
    }

    @Override
    protected String getAction() {
        return "upload_statistic";
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", eventData);
        return params;
    }

    /**
     * The number of events sent, so that only those are deleted once the server accepted them.
     */
    public int getEventCount() {
        try {
            // Parses eventData again on every call. Text that is not a JSON array counts as 0
            // events, so a caller deleting by this count deletes nothing.
            return new JSONArray(eventData).length();
        } catch (JSONException e) {
            return 0;
        }
    }
}
