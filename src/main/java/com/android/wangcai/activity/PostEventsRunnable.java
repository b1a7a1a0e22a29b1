/*
 * Posted to MainActivity.handler by UploadEventsTask, it hands the collected events to the
 * activity's reportEvent as a single JSON array string.
 */
package com.android.wangcai.activity;

import org.json.JSONArray;

class PostEventsRunnable implements Runnable {
    final UploadEventsTask owner;
    final JSONArray events;


    PostEventsRunnable(UploadEventsTask owner, JSONArray events) {
        this.owner = owner;
        this.events = events;
    }

    @Override
    public void run() {
        owner.activity.reportEvent(events.toString());
    }
}
