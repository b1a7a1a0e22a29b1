/*
 * Settings screen with two switches: SMS reminders on or off, and their sound. Both values are
 * read from and written to PreferenceStore. initViews applies the stored values and then attaches
 * SmsReminderSwitchListener and SmsReminderSoundSwitchListener. Each listener receives this
 * activity and can persist changes through the package-private save methods.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.wangcai.R;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.SwitchButton;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class SmsReminderActivity extends Activity implements TitleBarLayout.TitleBarCallback{
	
	private SwitchButton reminderSwitch;
	private boolean reminderEnabled;
	SwitchButton soundSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_reminder_setting_layout);
		initTitleBar();
		initViews();
	};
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
		reminderSwitch = (SwitchButton)findViewById(R.id.sms_reminder_layout_switchbutton);
		soundSwitch = (SwitchButton)findViewById(R.id.sms_sound_switchbutton);
		
		reminderEnabled = PreferenceStore.isSmsReminder(this);
		// Only the off case is handled here. When reminders are on, the sound switch keeps the
		// enabled state the layout gives it.
		if(!reminderEnabled)
		{
			soundSwitch.setEnabled(reminderEnabled);
		}
		// The stored states are applied before the listeners are attached, so setting them here
		// does not reach the listeners.
		reminderSwitch.setChecked(reminderEnabled);
		reminderSwitch.setOnCheckedChangeListener(new SmsReminderSwitchListener(this));
		
		soundSwitch.setChecked(PreferenceStore.isSmsSound(this));
		soundSwitch.setOnCheckedChangeListener(new SmsReminderSoundSwitchListener(this));
	}

	
	/**
	 * Only persists the flag; no view is changed here.
	 */
	void saveReminderEnabled(boolean b)
	{
		PreferenceStore.setSmsReminder(this, b);
	}
	
	final void saveSoundEnabled(boolean b)
	{
		PreferenceStore.setSmsSound(this, b);
	}

	
	private void initTitleBar() {
		TitleBarLayout titleBar = (TitleBarLayout)findViewById(R.id.bank_title_layout);
		titleBar.setBackVisible(true);
		titleBar.setTitle(getString(R.string.sms_notify_title));;
		titleBar.setTitleBarCallback(this);
		titleBar.setMoreVisible(false);
	}

	public static void launch(Context context)
	{
		Intent intent = new Intent(context, SmsReminderActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int postion) {
		
	}
}
