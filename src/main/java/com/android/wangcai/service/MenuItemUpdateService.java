/*
 * Keeps two locally cached lists up to date at most once a day: an alarm starts the service every
 * hour, and onStartCommand checks the stored update time before starting anything. When a day has
 * passed since the last recorded update, startTasks launches two requests on their own threads,
 * and their results come back through onTaskResult or onTaskFailed. Each result replaces or
 * discards its own temp file. The shared counter, idle flag and failure flag let checkRunFinished
 * act only after both requests have reported. It then records the time if nothing failed and
 * re-arms the hourly alarm.
 */
package com.android.wangcai.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.android.wangcai.parser.ApiResponse;
import com.android.wangcai.parser.BusinessInfoParser;
import com.android.wangcai.parser.CreditCardListParser;
import com.android.wangcai.request.BusinessInfoRequest;
import com.android.wangcai.request.CreditCardListRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.model.CreditCardItem;
import com.android.wangcai.model.FinancialServicesModel;
import com.android.wangcai.util.Logger;
import com.android.wangcai.util.PreferenceStore;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class MenuItemUpdateService extends Service implements RequestTask.RequestListener {

	private static final String TAG = MenuItemUpdateService.class.getSimpleName();
	/**
	 * Used both when the daily check finds it is too early and after a finished run, so the
	 * service wakes hourly but only fetches once a day has passed.
	 */
	private static final long ALARM_INTERVAL_MS = 3600000;// 3600000 对应一小时
	/**
	 * TASK_BUSINESS_INFO shares the value 1 with TASK_MENU_ITEM, and TASK_APPLY_CARD shares 2 with
	 * TASK_CARD_LIST. The switch in onTaskResult therefore matches the tags handed out by
	 * startTasks.
	 */
	private static final int TASK_MENU_ITEM = 1, TASK_BUSINESS_INFO = TASK_MENU_ITEM;
	private static final int TASK_CARD_LIST = 2;
	private static final int TASK_APPLY_CARD = TASK_CARD_LIST;

	/**
	 * Counts reports from the two request threads, whether success or failure; checkRunFinished
	 * resets it to 0 once it reaches 2.
	 */
	private int finishedTasks;// 已完成的线程数目
	/**
	 * False from the start of a run until checkRunFinished has seen both reports; while false,
	 * further start commands return at once, so a second pair of requests is not started alongside
	 * the first.
	 */
	private boolean idle = true;
	private boolean taskFailed = false;// 本轮有任务失败时不记录更新时间，下次运行重试

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void scheduleAlarm(Context context, long ms) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 1 and the same explicit intent always yield the same PendingIntent, so each
		// call replaces the pending alarm instead of adding another; ELAPSED_REALTIME_WAKEUP
		// counts from boot and wakes the device.
		PendingIntent pi = PendingIntent.getService(context, 1, new Intent(context, MenuItemUpdateService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, pi);
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined; the result is true when one of them has
		// this class's name.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(30);
		if (serviceList.size() == 0)
			return false;

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(MenuItemUpdateService.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does no work and leaves idle unchanged.
		if (intent != null) {
			if (!idle)
				return super.onStartCommand(intent, flags, startId);
			idle = false;

			long lastTime = PreferenceStore.getMenuItemUpdateTime(getApplicationContext());
			if (lastTime != -1) {// 如果记录了上次更新时间
				Calendar cur = Calendar.getInstance();
				Calendar lastDay = (Calendar) cur.clone();
				lastDay.setTimeInMillis(lastTime);
				// Example: last update Monday 10:00, now Tuesday 09:00, so lastDay is Tuesday
				// 10:00, which is after now; the run is skipped, idle is restored and the alarm
				// fires again an hour later.
				lastDay.add(Calendar.DAY_OF_MONTH, 1);
				if (lastDay.after(cur)) {// 检查是否已经过了一天,如果没有过则返回
					idle = true;
					scheduleAlarm(MenuItemUpdateService.this, ALARM_INTERVAL_MS);
					return super.onStartCommand(intent, flags, startId);
				}

				startTasks();
			} else {// 没有记录更新时间，则需要更新
				startTasks();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startTasks() {
		RequestTask businessTask = new RequestTask(getApplicationContext(), new BusinessInfoRequest(getApplicationContext()),
				TASK_BUSINESS_INFO);
		businessTask.setListener(this);
		new Thread(businessTask).start();
		RequestTask cardListTask = new RequestTask(getApplicationContext(), new CreditCardListRequest(getApplicationContext(), 0),
				TASK_CARD_LIST);
		cardListTask.setListener(this);
		new Thread(cardListTask).start();
	}

	@Override
	public void onTaskResult(int tag, TaskResult result) {
		ApiResponse response = result.getData();
		// Each task has a temp file and a stored file; only a non-empty parsed list replaces the
		// stored file, by deleting it and renaming the temp file over it, so an empty answer keeps
		// the previous data.
		String dir = getApplicationContext().getFilesDir().getAbsolutePath() + "/";// 获得文件路径
		File businessTempFile = new File(dir + "temp_business_info.xml");// 缓存文件
		File businessFile = new File(dir + "business_info.xml");
		File cardTempFile = new File(dir + "temp_apply_card.xml");// 缓存文件
		File cardFile = new File(dir + "apply_card.xml");
		if (response.getStatus() == 0) {
			switch (tag) {
			case TASK_MENU_ITEM:
				List<FinancialServicesModel> items = ((BusinessInfoParser) response).getBusinesses();
				if (items != null && items.size() > 0) {
					businessFile.delete();
					businessTempFile.renameTo(businessFile);
				} else {
					businessTempFile.delete();
				}
				break;
			case TASK_APPLY_CARD:
				List<CreditCardItem> cards = ((CreditCardListParser) response).getCreditCards();
				if (cards != null && cards.size() > 0) {
					cardFile.delete();
					cardTempFile.renameTo(cardFile);
				} else {
					cardTempFile.delete();
				}
				break;
			}
		} else {
			// 解析失败。只删除本任务的缓存文件，另一个任务可能仍在写它的文件
			(tag == TASK_MENU_ITEM ? businessTempFile : cardTempFile).delete();
			Logger.info(TAG, "onTaskRunSuccessful ," + "get menu item error ! errorTip:" + response.getMessage() + " tag:" + tag);
		}

		// Counted for both status outcomes, so a response with an error status still lets the run
		// finish.
		finishedTasks++;
		checkRunFinished(tag);
	}

	private void checkRunFinished(int tag) {
		// 2 is the number of tasks started by startTasks. Only when both have reported does the
		// run count as done, record its time (when no task failed) and re-arm the alarm.
		if (finishedTasks == 2) {
			Logger.debug(TAG, "isRunFinished");
			if (!taskFailed) {
				PreferenceStore.setMenuItemUpdateTime(MenuItemUpdateService.this, System.currentTimeMillis());
			}
			taskFailed = false;
			finishedTasks = 0;
			idle = true;
			scheduleAlarm(MenuItemUpdateService.this, ALARM_INTERVAL_MS);
		}
	}

	@Override
	public void onTaskProgress(int tag) {

	}

	@Override
	public void onTaskFailed(int tag) {
		// A failure must also count toward the two reports, otherwise finishedTasks would never
		// reach 2 and idle would stay false for good.
		taskFailed = true;
		finishedTasks++;
		checkRunFinished(tag);
	}

}
