/*
 * Shows repayment and grace-period notifications for the user's credit cards, driven by an alarm
 * that restarts the service every 30 minutes and again shortly after it is destroyed. Each start
 * runs two independent checks. Each check is gated by its own preference switch, by a stored
 * last-reminded date that limits it to one reminder day, and by a configured hour of day. Passing
 * cards are read from CardDao. Their dates are compared with today using Calendar arithmetic.
 * Matching cards lead to notifications built from string resources and card fields.
 */
package com.android.wangcai.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.wangcai.R;
import com.android.wangcai.activity.GracePeriodNotifyActivity;
import com.android.wangcai.activity.RepaymentNotifyActivity;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.util.PreferenceStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RepaymentWarnService extends Service {
	/**
	 * Format of the last-reminded dates kept in PreferenceStore; writing and parsing both go
	 * through it, so they must stay the same pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * 30 minutes between checks; each check does nothing unless a reminder hour has been reached
	 * and no reminder was stored for today.
	 */
	private static final long REMINDER_INTERVAL_MS = 1800000;

	/**
	 * 根据时间间隔启动一个alarm
	 * 
	 * @param context
	 *            上下文
	 * @param ms
	 *            时间间隔
	 */
	public static void scheduleAlarm(Context context, long ms) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 1 with this class's explicit intent identifies the same PendingIntent on
		// every call, so a new alarm replaces the pending one.
		PendingIntent pi = PendingIntent.getService(context, 1, new Intent(context, RepaymentWarnService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, pi);
	}

	/**
	 * 判断RepaymentWarnService是否运行
	 * 
	 * @param context
	 *            上下文
	 * @return 是否运行
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(30);
		if (serviceList.size() == 0)
			return false;

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(RepaymentWarnService.class.getName()))
				return true;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gets none of the checks and no new alarm; it returns the superclass result
		// instead of START_STICKY.
		if (intent != null) {
			Calendar cur = Calendar.getInstance();// 当前时间
			if (PreferenceStore.isRepaymentReminder(this)) {// 如果是设置了还款提醒
				String s = PreferenceStore.getLatelyReminderTime(this);
				boolean isDayChanged = true;
				if (!TextUtils.isEmpty(s)) {
					Calendar d = Calendar.getInstance();
					try {
						d.setTime(dateFormat.parse(s));
						// Only month and day of month are compared with today; a blank stored
						// value leaves isDayChanged true, so the first check ever can remind.
						isDayChanged = d.get(Calendar.MONTH) != cur.get(Calendar.MONTH)
								|| d.get(Calendar.DATE) != cur.get(Calendar.DATE);
					} catch (ParseException e) {
						e.printStackTrace();
						isDayChanged = false;// 格式有错，则不再提醒
					}
				}
				if (isDayChanged) {// 不是今天
					int time = PreferenceStore.getRepaymentTimes(this);// 提醒时间
					// The preference is an hour of day; with 9 stored, a run at 10:15 gives 10 >=
					// 9 and proceeds, while one at 08:45 waits for a later alarm.
					if (cur.get(Calendar.HOUR_OF_DAY) >= time) {// 如果时间已达
						ArrayList<BankCard> cc = CardDao.getInstance(this).getCardsByType(
								BankCard.CardType.CREDIT_CARD);
						if (cc.size() > 0) {// 遍历信用卡
							int shift = PreferenceStore.getRepaymentDays(this);// 提醒天数
							// The stored date is written only after the loop has already been
							// entered, so every card due today is notified in the same run, and
							// later runs today are blocked.
							for (int i = 0; i < cc.size(); i++) {
								int repaymentDay = cc.get(i).getCurrentRepaymentDate();
								if (cur.get(Calendar.DATE) == repaymentDay) {// 如果是还款日
									showRepaymentNotification(cc.get(i), 0);// 显示还款
									PreferenceStore.setLatelyReminderTime(this, dateFormat.format(cur.getTime()));
								} else {
									Calendar cal = (Calendar) cur.clone();
									// A lenient Calendar rolls a day beyond the month's end into
									// the next month, so the target day follows Calendar
									// arithmetic rather than clamping.
									cal.set(Calendar.DATE, repaymentDay);// 设置当前月份还款日
									if (repaymentDay < cur.get(Calendar.DATE)) {// 本月还款日已过，取下月还款日
										// The day is set to 1 before adding a month, so the month
										// step starts from a day every month has; the card then
										// supplies the actual due day for that year and zero-based
										// month.
										cal.set(Calendar.DATE, 1);
										cal.add(Calendar.MONTH, 1);
										cal.set(Calendar.DATE, cc.get(i).computeRepaymentDate(cal.get(Calendar.YEAR),
												cal.get(Calendar.MONTH)));
									}
									// Example: due day 20, today 17, shift 3 gives 20 − 3 = 17,
									// which matches, so a three-days notice is shown; with today
									// 18 nothing matches and no notice is shown on other days.
									cal.add(Calendar.DATE, -shift);
									if (cal.get(Calendar.MONTH) == cur.get(Calendar.MONTH)
											&& cal.get(Calendar.DATE) == cur.get(Calendar.DATE)) {
										// 如果还款日减去一个间隔值恰为当前日期则显示还款提醒
										showRepaymentNotification(cc.get(i), shift);
										PreferenceStore.setLatelyReminderTime(this, dateFormat.format(cur.getTime()));
									}
								}
							}
						}
					}
				}
			}

			if (PreferenceStore.isGracePeriodReminder(this)) {
				String s = PreferenceStore.getLatelyGracePeriodTime(this);
				boolean isDayChange = true;
				if (!TextUtils.isEmpty(s)) {
					Calendar d = Calendar.getInstance();
					try {
						d.setTime(dateFormat.parse(s));
						isDayChange = d.get(Calendar.MONTH) != cur.get(Calendar.MONTH)
								|| d.get(Calendar.DATE) != cur.get(Calendar.DATE);
					} catch (ParseException e) {
						e.printStackTrace();
						isDayChange = false;
					}
				}
				if (isDayChange) {// 不是今天，可以提醒
					int time = PreferenceStore.getGracePeriodTimes(this);
					if (cur.get(Calendar.HOUR_OF_DAY) >= time) {
						ArrayList<BankCard> cc = CardDao.getInstance(this).getCardsByType(
								BankCard.CardType.CREDIT_CARD);
						ArrayList<BankCard> result = new ArrayList<BankCard>();
						if (cc.size() > 0) {// 遍历信用卡
							for (int i = 0; i < cc.size(); i++) {
								int statementDay = cc.get(i).getCurrentStatementDate();
								Calendar cal = (Calendar) cur.clone();
								// The day after this month's statement day is the only day that
								// triggers: statement day 10 and today 11 gives a match.
								cal.set(Calendar.DATE, statementDay);// 当月的账单日
								cal.add(Calendar.DATE, 1);// 后一天
								if (cal.get(Calendar.DATE) == cur.get(Calendar.DATE)) {
									result.add(cc.get(i));
									// Called on every match with the growing list; the fixed
									// notification id 1 makes each call replace the previous one,
									// so the last notice shown lists all matching cards.
									showGracePeriodNotification(result);
									PreferenceStore.setLatelyGracePeriodTime(this, dateFormat.format(cur.getTime()));
								}

							}
						}
					}
				}
			}
			// Re-armed on each non-null start, so the checks keep repeating every 30 minutes.
			scheduleAlarm(this, REMINDER_INTERVAL_MS);
		} else {
			return super.onStartCommand(intent, flags, startId);
		}
		return START_STICKY;

	}

	private void showGracePeriodNotification(ArrayList<BankCard> result) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// 设置小图标
		builder.setSmallIcon(R.drawable.ic_launcher);
		// 设置自动取消
		builder.setAutoCancel(true);
		// 设置提醒标题
		builder.setContentTitle(getString(R.string.grace_period_reminder));
		String content = buildGracePeriodContent(result);
		// 设置提醒正文
		builder.setContentText(content);
		// 设置通知栏时出现的文字
		builder.setTicker(content);
		// 设置自定义声音
		if (PreferenceStore.isGracePeriodSound(this)) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		} else {
			builder.setSound(null);
			builder.setVibrate(null);
		}

		Intent i = new Intent(this, GracePeriodNotifyActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("gracePeriodData", content);
		// Fixed request code 1 with FLAG_UPDATE_CURRENT means only one grace-period PendingIntent
		// exists, and its extra is replaced by the latest text.
		PendingIntent pi = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(1, builder.build());
	}

	private String buildGracePeriodContent(ArrayList<BankCard> graces) {
		String cardText = "";
		String dayText = "";
		for (int i = 0; i < graces.size(); i++) {
			BankCard card = graces.get(i);
			// Each card gets a fresh summary attached before its days-to-statement figure is read,
			// so the card object itself is changed.
			card.setSummary(new CreditCardSummary(this, card));
			cardText += card.getCardName() + card.getCardNum();
			dayText += card.getSummary().getDaysToStatement() + "天";
			// The separator "、" goes between entries only, so two cards yield text like
			// "A1234、B5678" with "20天、18天".
			if (i != graces.size() - 1) {
				cardText += "、";
				dayText += "、";
			}
		}
		return getString(R.string.grace_period_reminder_content, cardText, dayText);
	}

	private String buildRepaymentText(BankCard card, int d) {
		String dayText;
		// Example: d 0 picks the today text, 1 picks the tomorrow text, and 3 is formatted into
		// the several-days text.
		if (d == 0) {
			dayText = getString(R.string.today);
		} else if (d == 1) {
			dayText = getString(R.string.tomorrow);
		} else {
			dayText = getString(R.string.several_days_late, d);
		}
		String cardText = card.getCardName() + card.getCardNum();
		return getString(R.string.repayment_notify, cardText, dayText);
	}

	private void showRepaymentNotification(BankCard card, int d) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// 设置小图标
		builder.setSmallIcon(R.drawable.ic_launcher);
		// 设置自动取消
		builder.setAutoCancel(true);
		// 设置提醒标题
		builder.setContentTitle(getString(R.string.repayment_reminder));
		String content = buildRepaymentText(card, d);
		// 设置提醒正文
		builder.setContentText(content);
		// 设置通知栏时出现的文字
		builder.setTicker(content);
		// 设置自定义声音
		if (PreferenceStore.isRepaymentSound(this)) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		} else {
			builder.setSound(null);
			builder.setVibrate(null);
		}

		Intent i = new Intent(this, RepaymentNotifyActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("data", card);
		// The hash of bank id and card number gives both the request code and the notification id.
		// Each card thus keeps its own notification and its own extras.
		int id = (card.getBankId() + card.getCardNum()).hashCode();
		PendingIntent pi = PendingIntent.getActivity(this, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(id, builder.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Re-arms the alarm 10 ms ahead, so the system starts the service again almost at once
		// after it is destroyed.
		scheduleAlarm(this, 10);
	}

}
