/*
 * Main screen with a home content fragment and a left sliding menu, which also collects and
 * uploads usage statistics. onCreate sets up the menu, attaches both fragments, retries a
 * statistics upload that failed last time, starts location and checks for updates. A usable
 * location fix that has a city is stored through StatisticDao as a "location_city" event. Uploads
 * start from runBackgroundTasks on a worker thread. The result callbacks record success in
 * PreferenceStore and, when pendingExit is set, finish the activity, so leaving the app waits for
 * the upload to report.
 */
package com.android.wangcai.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.WangcaiApplication;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.fragment.HomePageFragment;
import com.android.wangcai.fragment.MenuFragment;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.parser.GenericInfoParser;
import com.android.wangcai.request.StatisticRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.LocationHelper;
import com.android.wangcai.util.Logger;
import com.android.wangcai.util.PreferenceStore;
import com.baidu.location.BDLocation;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主界面。内容界面+左侧菜单。
 */
public class MainActivity extends SlidingFragmentActivity implements
		RequestTask.RequestListener, LocationHelper.LocationCallback {

	private static final String TAG = MainActivity.class.getSimpleName();
	static Handler handler = new Handler();

	private Fragment contentFrag = null;
	private MenuFragment menuFrag = null;
	/** 待退出，等待上传数据. */
	private boolean pendingExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 1.set slidingmenu shadow effect
		SlidingMenu sm = getSlidingMenu();

		// set the shadow width of edge
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);

		// set the offset
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		sm.setFadeDegree(0.35f);

		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// set background color
		sm.setBackgroundColor(getResources().getColor(R.color.main_background));

		sm.setBehindScrollScale(0.0f);

		// Custom transformer applied to the menu's canvas as the menu slides.
		sm.setBehindCanvasTransformer(new MainSlidingMenuTransformer(this));

		// 2.init fragment for main content
		if (contentFrag == null) {
			contentFrag = new HomePageFragment();
		}

		menuFrag = new MenuFragment();

		// 3.init left menu fragment
		setBehindContentView(R.layout.menu_frame);

		// add left menu fragment
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFrag).commit();

		// 4.set the main content view
		setContentView(R.layout.content_frame);

		// add main content fragment
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, contentFrag).commit();

		// 5.set slidingmenu style
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// 上次统计上传未成功时重新上传
		if (!PreferenceStore.isMainUploadStatistic(this)) {
			// Kept false so that the result of this retry upload does not close the app.
			this.pendingExit = false;
			this.runBackgroundTasks();
		}

		// 定位
		startLocation();

		setupUmengUpdate();
	}

	private void setupUmengUpdate() {
		UmengUpdateAgent.setDialogListener(new MainUpdateButtonListener(this));
		// Allows the update check on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		((WangcaiApplication) this.getApplication()).setMainActivityAlive(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((WangcaiApplication) this.getApplication()).setMainActivityAlive(false);
		// Location is stopped only if it was started.
		if (this.locationHelper != null && this.locationHelper.isStarted()) {
			this.locationHelper.stop();
		}
	}

	// 记录用户首次点击back按键的时间
	private long lastBackPressTime = 0L;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back with the menu closed opens the menu instead of leaving, so exiting needs two
			// presses while the menu is showing.
			if (!getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().toggle();
			} else {
				long currentTime = System.currentTimeMillis();
				// A second press within 2000 ms exits. Presses at 10000 and 11500 differ by 1500
				// and exit; presses at 10000 and 12500 only show the toast again and re-arm the
				// timer at 12500.
				if (this.lastBackPressTime != 0L
						&& Math.abs(currentTime - this.lastBackPressTime) < 2000) {
					// 会在finish之前将数据上传，在回调中关闭app
					pendingExit = true;
					// The upload starts before the key is passed on, so its result callback can
					// close the activity once the data has been sent or has failed.
					runBackgroundTasks();
					handled = super.onKeyDown(keyCode, event);
				} else {
					Toast.makeText(this, R.string.press_again_to_exit,
							Toast.LENGTH_SHORT).show();
					this.lastBackPressTime = currentTime;
				}
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private LocationHelper locationHelper;

	private void startLocation() {
		locationHelper = new LocationHelper(this, this, "bd09ll");
		locationHelper.start();
	}

	@Override
	public void onLocationReceived(int id, BDLocation location) {
		int locType = location.getLocType();
		// Only these location types count as a usable fix; any other type is just logged.
		if (locType == 61
				|| locType == 65
				|| locType == 66
				|| locType == 68
				|| locType == 161) {
			String city = location.getCity();
			if (city != null) {
				this.recordEvent("location_city", city);
			}
		} else {
			Logger.debug(TAG, "getlocation error");
		}
	}

	@Override
	public void onLocationFailed() {
		Logger.debug(TAG, "getlocation error");
	}

	private void recordEvent(String event, String value) {
		StatisticModel statisticModel = new StatisticModel(event);
		statisticModel.setKeys("value");
		statisticModel.setValues(value);
		// The time is stored as the decimal string of epoch milliseconds.
		statisticModel.setTime(""
				+ System.currentTimeMillis());

		StatisticDao.getInstance(this).saveEvent(statisticModel);
	}

	private void runBackgroundTasks() {
		new Thread(new UploadEventsTask(this)).start();
	}

	/**
	 * Sends eventData as a StatisticRequest on its own thread, with this activity as listener
	 * under task id 1.
	 */
	void reportEvent(String eventData) {
		StatisticRequest request = new StatisticRequest(eventData);
		RequestTask task = new RequestTask(this, request, 1);
		task.setListener(this);
		new Thread(task).start();
	}

	@Override
	public void onTaskResult(int task, TaskResult result) {
		if (task == 1) {
			GenericInfoParser parser = (GenericInfoParser) result.getData();
			// A non-zero status keeps the local events and clears the flag, so the next onCreate
			// retries the upload.
			if (parser.getStatus() != 0) {
				PreferenceStore.setMainUploadStatistic(this, false);
			} else {
				// On success the uploaded number of records is deleted and the flag is set, so
				// onCreate skips the retry.
				StatisticDao.getInstance(this).deleteRecords(((StatisticRequest) result).getEventCount());
				PreferenceStore.setMainUploadStatistic(this, true);
			}
		}

		// Once the user has asked to exit, the activity closes whatever the upload's outcome.
		if (pendingExit) {
			finish();
		}
	}

	@Override
	public void onTaskFailed(int task) {
		if (pendingExit) {
			finish();
		}

		// A failed request also leaves the flag false, so the next onCreate retries.
		PreferenceStore.setMainUploadStatistic(this, false);
	}

	@Override
	public void onTaskProgress(int task) {
		// do nothing
	}

}
