/*
 * Broadcast receiver for MsgListActivity: on the new-push action it reloads every stored push
 * message from pushDao and refreshes the list, and it ignores intents with any other action.
 */
package com.android.wangcai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NewPushReceiver extends BroadcastReceiver {
    final MsgListActivity activity;


    NewPushReceiver(MsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The literal is the receiver of equalsIgnoreCase, so a null action simply compares as
        // false.
        if ("com.android.wangcai.newpush"
                .equalsIgnoreCase(action)) {
            activity.messages = activity.pushDao.queryAll();
            activity.refreshList();
        }
    }
}
