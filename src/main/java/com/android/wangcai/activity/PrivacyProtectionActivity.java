/*
 * Settings screen for a privacy protection switch whose state is stored with
 * PreferenceStore.setLogin and read back with isLogin. initViews shows the stored state on the
 * switch and in the hint, then hands changes to PrivacyProtectionCheckListener. setPrivacyEnabled
 * saves a new state and records an open or close event. Opening the screen, turning protection on
 * and turning it off are each saved as StatisticDao events that carry only a timestamp.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.SwitchButton;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class PrivacyProtectionActivity extends Activity implements
		View.OnClickListener, TitleBarLayout.TitleBarCallback {

	/**
	 * Request code that onActivityResult checks before turning protection on.
	 */
	static final int REQUEST_CHANGE_PWD = 88;

	private SwitchButton privacySwitch;
	private TextView changePwdText;
	private TextView hintText;

	private boolean privacyEnabled = false;

	/**
	 * Starts this screen from any Context without expecting a result.
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, PrivacyProtectionActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.privacy_protection_layout);

		initViews();

		recordEvent("goto_privacy_protection");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initViews() {
		TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.privacy_protection_layout_title_layout);
		titleLayout.setBackVisible(true);
		titleLayout.setMoreVisible(false);
		titleLayout.setTitleRes(R.string.privacy_protection);
		titleLayout.setTitleBarCallback(this);

		privacySwitch = (SwitchButton) findViewById(R.id.private_protection_switchbutton);

		hintText = (TextView) findViewById(R.id.privacy_protection_layout_hint_tv);
		changePwdText = (TextView) findViewById(R.id.privacy_protection_layout_change_pwd_tv);
		changePwdText.setOnClickListener(this);

		privacyEnabled = PreferenceStore
				.isLogin(this);

		// The hint and the change-password link follow the stored state before the user touches
		// the switch.
		updateHint(privacyEnabled);
		
		privacySwitch.setSizeScale(1.5f);
		privacySwitch.setChecked(privacyEnabled);

		// The listener is attached only after setChecked, so the initial state cannot reach it.
		privacySwitch
				.setOnCheckedChangeListener(new PrivacyProtectionCheckListener(
						this));
	}

	void updateHint(boolean privacy) {
		if (privacy) {
			// The change-password link is offered only while protection is on.
			changePwdText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.privacy_protection_open_hint);
		} else {
			hintText.setText(R.string.privacy_protection_close_hint);
			changePwdText.setVisibility(View.INVISIBLE);
		}
	}

	final void setPrivacyEnabled(boolean open) {
		privacyEnabled = open;
		// The in-memory flag and the stored preference are updated together, so the next visit
		// shows the same state.
		PreferenceStore.setLogin(this, privacyEnabled);
		if (privacyEnabled) {
			recordEvent("open_privacy_protection");
		} else {
			recordEvent("close_privacy_protection");
		}
	}

	private void recordEvent(String event) {
		StatisticModel statisticModel = new StatisticModel(event);
		// Unlike the location event in MainActivity, no keys or values are set; the event name and
		// time are all that is stored.
		statisticModel.setTime(""
				+ System.currentTimeMillis());

		StatisticDao.getInstance(this).saveEvent(statisticModel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.privacy_protection_layout_change_pwd_tv:
			// 进入修改密码页面
			Intent changePwdIntent = new Intent(this, ChangePwdActivity.class);
			startActivity(changePwdIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for REQUEST_CHANGE_PWD turns protection on; any other request or result
		// sets the switch off.
		if (requestCode == REQUEST_CHANGE_PWD && resultCode == RESULT_OK) {
			setPrivacyEnabled(true);
		} else {
			privacySwitch.setChecked(false);
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int position) {

	}
}
