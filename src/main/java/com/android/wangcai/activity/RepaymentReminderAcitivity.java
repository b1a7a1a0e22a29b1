/*
 * Settings screen for repayment reminders. It holds an on/off switch, a sound switch, and choices
 * for how many days ahead and at what hour to remind, all read from and written to
 * PreferenceStore. Switch changes and dialog picks are handled by separate listener classes that
 * receive this activity. They can call back into the package-private setReminderEnabled,
 * setSoundEnabled, setViewsVisible and saveReminderValue. onCreate must run loadOptions before
 * initViews, because initViews indexes the option arrays with stored values.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.dialog.OptionsDialog;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.SwitchButton;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class RepaymentReminderAcitivity extends Activity implements OnClickListener,TitleBarLayout.TitleBarCallback{
	
	/**
	 * dayOptions is indexed directly by the stored day value. timeOptions is indexed by the stored
	 * hour minus 6.
	 */
	String[] dayOptions;
	String[] timeOptions;
	private SwitchButton reminderSwitch;
	private boolean reminderEnabled;
	private RelativeLayout dayLayout,timeLayout;
	private ImageView dayLine,timeLine;
	TextView dayText,timeText;
	/**
	 * Both dialogs are created on first tap and kept, so later taps reuse the same dialog and
	 * listener.
	 */
	OptionsDialog timeDialog,dayDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repayment_reminder_layout);
		loadOptions();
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
	SwitchButton soundSwitch;

	private void loadOptions() {
		dayOptions = getResources().getStringArray(R.array.repayment_day_selection);
		timeOptions = getResources().getStringArray(R.array.repayment_time_selection);
	}
	
	private void initViews() {
		reminderSwitch = (SwitchButton)findViewById(R.id.repayment_reminder_switchbutton);
		soundSwitch = (SwitchButton)findViewById(R.id.repayment_reminder_sound_switchbutton);
		dayLayout = (RelativeLayout)findViewById(R.id.day_relativeLayout);
		timeLayout = (RelativeLayout)findViewById(R.id.time_relativeLayout);
		dayLine = (ImageView)findViewById(R.id.line_day);
		timeLine = (ImageView)findViewById(R.id.line_time);
		dayText = (TextView)findViewById(R.id.repayment_reminder_day_tv);
		timeText = (TextView)findViewById(R.id.repayment_reminder_time_tv);
		dayLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		// The stored day value is used as an index unchanged, so a stored 2 shows dayOptions[2].
		int days = PreferenceStore.getRepaymentDays(this);
		dayText.setText(dayOptions[days]);
		// A stored hour of 8 maps to timeOptions[2] through the offset of 6 applied below.
		int time = PreferenceStore.getRepaymentTimes(this);
		// time options start at 6 o'clock
		timeText.setText(timeOptions[time-6]);
		
		reminderEnabled = PreferenceStore.isRepaymentReminder(this);
		// When reminders are off, the sound switch is disabled and the day and time rows are
		// hidden. When they are on, nothing changes here, so the rows keep the visibility the
		// layout gives them.
		if(!reminderEnabled)
		{
			soundSwitch.setEnabled(reminderEnabled);
			setViewsVisible(reminderEnabled);
		}
		// Stored states are applied with setChecked before the listeners are attached. The
		// listeners are therefore not yet registered while the initial values are set.
		reminderSwitch.setChecked(reminderEnabled);
		reminderSwitch.setOnCheckedChangeListener(new RepaymentReminderSwitchListener(this));
		
		soundSwitch.setChecked(PreferenceStore.isRepaymentSound(this));
		soundSwitch.setOnCheckedChangeListener(new RepaymentReminderSoundSwitchListener(this));
	}
	/**
	 * Switches both rows and their divider lines together, so a line is never left showing without
	 * its row.
	 */
	void setViewsVisible(boolean repaymentReminder) {
		if(repaymentReminder)
		{
			dayLayout.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
			dayLine.setVisibility(View.VISIBLE);
			timeLine.setVisibility(View.VISIBLE);
		}else {
			dayLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			dayLine.setVisibility(View.GONE);
			timeLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only persists the flag and changes no views; row visibility is handled separately by
	 * setViewsVisible.
	 */
	final void setReminderEnabled(boolean b)
	{
		PreferenceStore.setRepaymentReminder(this, b);
	}
	
	final void setSoundEnabled(boolean b)
	{
		PreferenceStore.setRepaymentSound(this, b);
	}

	
	/**
	 * The title bar shows a back button that calls onBackClick through the callback and hides the
	 * more button.
	 */
	private void initTitleBar() {
		TitleBarLayout titleBar = (TitleBarLayout)findViewById(R.id.bank_title_layout);
		titleBar.setBackVisible(true);
		titleBar.setTitle(getString(R.string.repayment_reminder));;
		titleBar.setTitleBarCallback(this);
		titleBar.setMoreVisible(false);
	}

	public static void launch(Context context)
	{
		Intent intent = new Intent(context, RepaymentReminderAcitivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int postion) {
		
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the tapped row's id; both rows got this listener in initViews.
		switch (v.getId()) {
		case R.id.day_relativeLayout:
			showDayPicker();
			break;
		case R.id.time_relativeLayout:
			showTimePicker();
			break;

		default:
			break;
		}
	}
	/**
	 * The day dialog is built with dayOptions, so the position a pick reports lines up with the
	 * index used when showing the stored day.
	 */
	private void showDayPicker() {
		if(dayDialog == null)
		{
			dayDialog = new OptionsDialog(this, 
					getString(R.string.repayment_setting_day_text),dayOptions);
			dayDialog.setOnItemClickListener(new RepaymentAdvanceDaysItemClickListener(this));
		}
		dayDialog.show();
	}
	
	/**
	 * The time dialog lists timeOptions, whose positions sit 6 below the stored hour values.
	 */
	private void showTimePicker() {
		if(timeDialog == null)
		{
			timeDialog = new OptionsDialog(this, 
					getString(R.string.repayment_setting_time_text),timeOptions);
			timeDialog.setOnItemClickListener(new RepaymentRemindTimeItemClickListener(this));
		}
		timeDialog.show();
		
	}
	
	/**
	 * Records a statistic event under eventId with one key, named "value", holding the chosen
	 * value. The event is stamped with the current time in milliseconds.
	 */
	final void saveReminderValue(String eventId, String value)
	{
		StatisticModel model = new StatisticModel(eventId);
		model.setKeys("value");
		model.setValues(value);
		model.setTime("" + System.currentTimeMillis());
		StatisticDao.getInstance(this).saveEvent(model);
	}
}
