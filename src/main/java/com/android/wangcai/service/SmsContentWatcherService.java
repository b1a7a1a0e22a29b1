/*
 * Watches the SMS provider and turns each newly arrived inbox message into an in-app broadcast
 * and, for bank messages, a notification. onStartCommand registers one SmsInboxObserver on the
 * first start and re-arms a ten-minute alarm that keeps restarting the service. On any provider
 * change, the observer reads only the newest inbox row. It broadcasts that row within the app and
 * passes it to handleIncomingSms. Messages whose hash already has a stored bill are dropped; the
 * rest are queued on the single parse thread. Parsed trades are posted back through the static
 * handler to SmsNotifyTask, which builds the notification text and shows the notification.
 */
package com.android.wangcai.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.wangcai.R;
import com.android.wangcai.activity.SmsNotifyActivity;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.SmsMessage;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.sms.SmsParser;
import com.android.wangcai.sms.TradeInfo;
import com.android.wangcai.util.Logger;
import com.android.wangcai.util.PreferenceStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 该服务主要用于监听新收到的短信，并广播短信，同时对短信进行解析并通知用户。
 * 
 */
public class SmsContentWatcherService extends Service {

	private static final String TAG = "SmsContentWatcherService";
	/**
	 * Action of the in-app broadcast; receivers read the message from the three extras below.
	 */
	public static final String ACTION_SMS_RECEIVED = "recive_sms_content_action";
	public static final String EXTRA_BODY = "sms_watcher_body";
	public static final String EXTRA_ADDRESS = "sms_watcher_address";
	public static final String EXTRA_DATE = "sms_watcher_date";

	/**
	 * Created when the class is first loaded and bound to that thread's looper; SmsParseTask posts
	 * SmsNotifyTask through it.
	 */
	static Handler handler = new Handler();
	/**
	 * One thread parses the messages in arrival order, so a message seen by several changes is
	 * stored by the first task and skipped by the next ones (SmsParseTask checks again).
	 */
	static final ExecutorService parseExecutor = Executors.newSingleThreadExecutor();
	private SmsInboxObserver smsObserver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(TAG, "onStartCommand");
		// The observer is registered only once per service instance, even though the alarm calls
		// onStartCommand every ten minutes.
		if (smsObserver == null) {
			smsObserver = new SmsInboxObserver(new Handler());
			Uri uri = Uri.parse("content://sms");
			// notifyForDescendants true means changes anywhere under the SMS provider trigger
			// onChange, not just inbox arrivals.
			getContentResolver().registerContentObserver(uri, true, smsObserver);
		}
		scheduleAlarm(this, 600000);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}

		// Re-arms a ten-second alarm so the service restarts after being destroyed; the observer
		// is unregistered first so the destroyed instance stops receiving changes.
		scheduleAlarm(this, 10000);
	}

	public static void scheduleAlarm(Context context, int ms) {
		Logger.debug(TAG, "startSmsContentWatcherService");

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with this class's explicit intent always yields the same PendingIntent,
		// so each call replaces the pending alarm.
		PendingIntent pi = PendingIntent.getService(context, 0,
				new Intent(context, SmsContentWatcherService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, pi);
	}

	private void broadcastSms(String body, String address, long date) {
		Intent intent = new Intent(ACTION_SMS_RECEIVED);
		// Restricting the broadcast to this package keeps delivery to this app's own receivers.
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_BODY, body);
		intent.putExtra(EXTRA_ADDRESS, address);
		intent.putExtra(EXTRA_DATE, date);
		sendBroadcast(intent);
	}

	private void handleIncomingSms(String body, String address, long date) {
		SmsParser parser = new SmsParser(SmsContentWatcherService.this);// 解析工具
		SmsMessage sms = parser.createMessage(body, address, date);
		// A null message from createMessage means nothing is queued.
		if (sms != null) {
			int smsHash = parser.smsHash(sms);
			// A stored bill with this hash marks the message as handled. A message read again on a
			// later change before its bill is stored is skipped by SmsParseTask.
			if (BillDao.getInstance(this).existsBill(smsHash)) { // we've received this sms some time before
				Logger.debug(TAG, "has deal the sms before");
			} else { // a new message
				parseExecutor.execute(new SmsParseTask(SmsContentWatcherService.this, parser, sms)); // thread that parses this sms and shows notification of new payment
			}
		}
	}

	private String buildNotificationText(TradeInfo trade) {
		// Example: card number "1234", credit card and INCOME give "您尾号为1234的信用卡还款" followed by
		// the amount and "，已入账！"; trade types not matched below leave tradeKind empty.
		String cardText = TextUtils.isEmpty(trade.getCardNum()) ? "您的" : "您尾号为" + trade.getCardNum() + "的";
		String cardKind = trade.getCardType() == BankCard.CardType.CREDIT_CARD ? "信用卡" : "储蓄卡";
		String tradeKind = "";
		if (trade.getCardType() == BankCard.CardType.CREDIT_CARD
				&& trade.getTradeType() == TradeRecord.TradeType.INCOME) {// 还款
			tradeKind = "还款";
		} else if (trade.getTradeType() == TradeRecord.TradeType.INCOME) {// 收入
			tradeKind = "收入";
		} else if (trade.getTradeType() == TradeRecord.TradeType.OUTLAY) {// 消费
			tradeKind = "消费";
		}
		String amountText = trade.getMoney() + "，已入账！";
		return cardText + cardKind + tradeKind + amountText;
	}

	private void showSmsNotification(TradeInfo trade) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		// 设置小图标
		builder.setSmallIcon(R.drawable.ic_launcher);
		// 设置自动取消
		builder.setAutoCancel(true);
		// 设置提醒标题
		builder.setContentTitle(getResources().getString(R.string.sms_notify_title));

		// 设置提醒正文
		String content = buildNotificationText(trade);
		builder.setContentText(content);

		// 设置通知栏时出现的文字
		builder.setTicker(content);
		// 设置自定义声音
		if (PreferenceStore.isSmsSound(this)) {
			// The sound switch picks the default notification ringtone; with it off, sound and
			// vibration are both cleared.
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		} else {
			builder.setSound(null);
			builder.setVibrate(null);
		}

		String card = trade.getCardType() == BankCard.CardType.CREDIT_CARD ? "信用卡" : "储蓄卡";
		card += trade.getCardNum();
		Intent i = new Intent(this, SmsNotifyActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("smsData", trade.getMessage().getContent());
		i.putExtra("card_info", card);
		// The message text's hashCode serves as both request code and notification id, so the same
		// text replaces its earlier notification while different messages appear side by side.
		PendingIntent pi = PendingIntent.getActivity(this, trade.getMessage().getContent().hashCode(), i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(trade.getMessage().getContent().hashCode(), builder.build());
	}

	/**
	 * Runs on the looper of the static handler, posted there by SmsParseTask after parsing
	 * succeeds.
	 */
	class SmsNotifyTask implements Runnable {

		private TradeInfo parsedSms = null;

		public SmsNotifyTask(TradeInfo trade) {
			parsedSms = trade;
		}

		@Override
		public void run() {
			// Bill reminders get no notification, and none is shown while SMS reminders are off.
			if (parsedSms != null && parsedSms.getTradeType() != TradeRecord.TradeType.BILLREMINDER
					&& PreferenceStore.isSmsReminder(SmsContentWatcherService.this))
				showSmsNotification(parsedSms);
		}

	}

	private class SmsInboxObserver extends ContentObserver {

		public SmsInboxObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Each change, including ones that do not add a message, re-reads the newest inbox
			// row, so one message can be handled several times; the bill-hash checks drop the
			// repeats.
			Uri uri = Uri.parse("content://sms/inbox");
			String[] projection = { "_id", "address", "person", "body", "date", "type" };
			String order = "date desc";
			Cursor c = getContentResolver().query(uri, projection, null, null, order);
			if (c == null) {
				// A null cursor ends the call; an empty inbox skips the broadcast and just closes
				// the cursor.
				return;
			}
			if (c.moveToFirst()) { // get first(=latest SMS)
				int inboxAddressColumnIndex = c.getColumnIndex("address");
				int inboxBodyColumnIndex = c.getColumnIndex("body");
				int inboxDateColumnIndex = c.getColumnIndex("date");

				String address = c.getString(inboxAddressColumnIndex);
				String body = c.getString(inboxBodyColumnIndex);
				long date = c.getLong(inboxDateColumnIndex);
				broadcastSms(body, address, date);
				handleIncomingSms(body, address, date);
			}
			c.close();
		}
	}

}
