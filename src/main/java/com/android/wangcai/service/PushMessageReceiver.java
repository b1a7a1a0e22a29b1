/*
 * Turns the push service's custom-message broadcast into a stored PushModel. It reads the title,
 * the message, a numeric content type and JSON extras, saves them through PushDao, broadcasts
 * com.android.wangcai.newpush so message lists reload, and posts a notification that opens
 * MsgContentActivity. The steps run in order, and a failure stops the rest, so a message that is
 * not saved is neither announced nor shown.
 */
package com.android.wangcai.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.wangcai.R;
import com.android.wangcai.activity.MsgContentActivity;
import com.android.wangcai.database.PushDao;
import com.android.wangcai.model.PushExtrasModel;
import com.android.wangcai.model.PushModel;
import com.android.wangcai.util.Logger;
import com.google.gson.Gson;

/**
 * 接收推送服务转来的自定义消息：保存、通知消息列表刷新，并在通知栏提示
 */
public class PushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "PushMessageReceiver";

	// 推送服务广播的action和字段
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		PushModel push = new PushModel();
		push.setTitle(bundle.getString(EXTRA_TITLE));
		push.setMessage(bundle.getString(EXTRA_MESSAGE));
		try {
			// parseInt throws on a missing or non-numeric type and Gson on malformed extras;
			// either one drops the whole message.
			push.setContentType(Integer.parseInt(bundle.getString(EXTRA_CONTENT_TYPE)));
			push.setExtras(new Gson().fromJson(bundle.getString(EXTRA_EXTRA), PushExtrasModel.class));
		} catch (Exception e) {
			Logger.error(TAG, "bad push message: " + e);
			return;
		}
		if (!PushDao.getInstance(context).savePush(push)) {
			return;
		}
		// Sent only after the save, so a receiver that reloads from PushDao finds the new message.
		context.sendBroadcast(new Intent("com.android.wangcai.newpush"));
		showNotification(context, push);
	}

	private void showNotification(Context context, PushModel push) {
		// A null or empty title falls back to the string resource; the intent below still carries
		// the original title.
		String title = TextUtils.isEmpty(push.getTitle()) ? context.getString(R.string.message) : push.getTitle();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(push.getMessage());
		builder.setTicker(title);

		Intent i = new Intent(context, MsgContentActivity.class);
		// NEW_TASK is required to start an activity from a receiver. CLEAR_TOP reuses a running
		// MsgContentActivity by clearing the activities above it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(MsgContentActivity.EXTRA_TITLE, push.getTitle());
		i.putExtra(MsgContentActivity.EXTRA_CONTENT, push.getMessage());
		i.putExtra(MsgContentActivity.EXTRA_FINISH_TYPE, MsgContentActivity.FINISH_TO_MAIN);
		// The msg_id hash is both the PendingIntent request code and the notification id. A
		// repeated msg_id replaces its notification, and with FLAG_UPDATE_CURRENT its extras too,
		// while different ids keep separate entries.
		int id = push.getExtras().getMsg_id().hashCode();
		PendingIntent pi = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, builder.build());
	}
}
