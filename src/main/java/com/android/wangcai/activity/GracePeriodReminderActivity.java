/*
 * Settings screen with two switches, one for the grace-period reminder and one for its sound, each
 * backed by a PreferenceStore value. initViews reads both stored values into the switches and
 * attaches listener classes that receive this activity. setReminderEnabled and setSoundEnabled are
 * the package-visible writers for those two preferences.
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

/**
 * @ClassName: GracePeriodReminderActivity
 * @Description: 宽限期提醒设置
 */

public class GracePeriodReminderActivity extends Activity implements TitleBarLayout.TitleBarCallback
{
	private SwitchButton reminderSwitch;
	SwitchButton soundSwitch;
	/**
	 * Reminder state read in initViews. Nothing in this class updates it when the switch changes.
	 */
	private boolean reminderEnabled;

    /**
     * @Title: start
     * @Description: 启动宽限期提醒界面
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, GracePeriodReminderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grace_period_reminder_layout);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * @Title: initTitleBar
     * @Description: 初始化标题栏
     */
    private void initTitleBar()
    {
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewById(R.id.bank_title_layout);
        titleBarLayout.setBackVisible(true);
        titleBarLayout.setTitle(getString(R.string.grace_period_reminder_text));
        titleBarLayout.setTitleBarCallback(this);
        titleBarLayout.setMoreVisible(false);
    }

    private void initViews()
    {
        reminderSwitch = (SwitchButton) findViewById(R.id.grace_period_reminder_layout_switchbutton);
        soundSwitch = (SwitchButton) findViewById(R.id.grace_period_sound_switchbutton);
        reminderEnabled = PreferenceStore.isGracePeriodReminder(this);
        // The sound switch is disabled only when the reminder starts off; otherwise it keeps the
        // enabled state set by the layout.
        if (!reminderEnabled)
        {
        	soundSwitch.setEnabled(reminderEnabled);
        }
        // Each switch gets its stored value before its listener is attached, so loading the screen
        // writes nothing back to the preferences.
        reminderSwitch.setChecked(reminderEnabled);
        reminderSwitch.setOnCheckedChangeListener(new GracePeriodSwitchListener(this));
        soundSwitch.setChecked(PreferenceStore.isGracePeriodSound(this));
        soundSwitch.setOnCheckedChangeListener(new GracePeriodSoundSwitchListener(this));
    }
    
    /** 开启/关闭宽限期提醒  */
	void setReminderEnabled(boolean enabled) 
	{
		// Only persists the reminder flag; it does not enable or disable the sound switch.
		PreferenceStore.setGracePeriodReminder(this, enabled);
	}
	
	/** 开启/关闭宽限期提醒提示音 */
    final void setSoundEnabled(boolean enabled) 
    {
        // Only persists the sound flag and touches no view.
        PreferenceStore.setGracePeriodSound(this, enabled);
    }

    /**
     * @Title: onBackClick
     * @Description: 返回事件
     */
    @Override
    public void onBackClick()
    {
        finish();
    }

    /**
     * @Title: onMenuItemClick
     * @Description: 菜单点击事件
     */
    @Override
    public void onMenuItemClick(int id)
    {
    }
}
