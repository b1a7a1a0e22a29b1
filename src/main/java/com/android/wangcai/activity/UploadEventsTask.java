/*
 * Loads up to 100 stored statistic events and turns each into a JSON object with event, keys,
 * values and time fields. It then posts the resulting array to MainActivity.handler, where
 * PostEventsRunnable passes it to reportEvent.
 */
package com.android.wangcai.activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.StatisticModel;

class UploadEventsTask implements Runnable {
    final MainActivity activity;


    UploadEventsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StatisticDao statDao = StatisticDao.getInstance(activity);
        ArrayList<StatisticModel> events = statDao.loadEvents(100);
        // With no stored events nothing is posted, so reportEvent is never called with an empty
        // array.
        if (events.size() == 0) {
            return;//nothing to do
        }
        final JSONArray jsonEvents = new JSONArray();
        for (StatisticModel event : events) {
            JSONObject jsonEvent = new JSONObject();
            try {
                jsonEvent.put("event", event.getEvent());
                jsonEvent.put("keys", event.getKeys());
                jsonEvent.put("values", event.getValues());
                jsonEvent.put("time", event.getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonEvents.put(jsonEvent);
        }
        MainActivity.handler.post(new PostEventsRunnable(this, jsonEvents));
    }
}
