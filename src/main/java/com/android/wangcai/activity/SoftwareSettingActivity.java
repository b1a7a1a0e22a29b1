/*
 * Shows the software settings screen and routes each tapped row or button to another screen, an
 * update check or the feedback screen. Most of those actions also record a statistic event through
 * logEvent. onCreate must inflate the layout before initTitleBar and initViews, because both look
 * up views in it. A version check registers UpdateReturnedListener just before it starts. The
 * listener swaps the update icon or shows a toast, and then unregisters itself.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 
 * 功能描述：软件设置・界面
 * 
 */
public class SoftwareSettingActivity extends Activity implements View.OnClickListener, TitleBarLayout.TitleBarCallback {

    /** 版本更新图标 **/
    private ImageView updateImage;

    /**
     * Starts this screen from any context that can launch an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SoftwareSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Inflates the layout first, because initTitleBar and initViews both look up views in it, and
     * then records the visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_settings_layout);
        initTitleBar();
        initViews();
        logEvent("goto_setting");
    }

    /**
     * MobclickAgent.onPause and onResume are called in pairs, so the analytics library can time
     * each visit to this screen.
     */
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

    /**
     * 
     * 功能概述：初始化布局控件
     * 
     */
    private void initViews() {
        // All seven clickable views share this activity as their listener, and onClick tells them
        // apart by view id. updateImage is kept in a field so that the update listener can change
        // its icon later.
        RelativeLayout repayment_reminder = (RelativeLayout) this.findViewById(R.id.repayment_reminder_layout);
        RelativeLayout sms_reminder = (RelativeLayout) this.findViewById(R.id.sms_reminder_layout);
        RelativeLayout update_layout = (RelativeLayout) this.findViewById(R.id.update_layout);
        RelativeLayout problems_layout = (RelativeLayout) this.findViewById(R.id.problems_layout);
        RelativeLayout about_us_layout = (RelativeLayout) this.findViewById(R.id.about_us_layout);
        RelativeLayout grace_period_layout = (RelativeLayout) this.findViewById(R.id.grace_period_layout);
        Button recanBtn = (Button) this.findViewById(R.id.rescan_btn);
        updateImage = (ImageView) findViewById(R.id.update_image);

        repayment_reminder.setOnClickListener(this);
        sms_reminder.setOnClickListener(this);
        update_layout.setOnClickListener(this);
        problems_layout.setOnClickListener(this);
        about_us_layout.setOnClickListener(this);
        grace_period_layout.setOnClickListener(this);
        recanBtn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 
     * 功能概述：设置标题栏
     * 
     */
    private void initTitleBar() {
        TitleBarLayout titleLayout = (TitleBarLayout) this.findViewById(R.id.bank_title_layout);
        titleLayout.setBackVisible(true);
        titleLayout.setTitle(this.getString(R.string.software_setting_title));
        titleLayout.setTitleBarCallback(this);
        titleLayout.setMoreVisible(false);
    }

    /**
     * 
     * 功能概述：设置界面的按钮处理
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        // A view id that matches no case does nothing. The update, feedback and about rows record
        // no statistic event here.
        switch (v.getId()) {
            case R.id.repayment_reminder_layout:// 还款提醒设置
                RepaymentReminderAcitivity.launch(this);
                logEvent("goto_repayment_reminder");
                break;

            case R.id.sms_reminder_layout:// 短信提醒设置
                SmsReminderActivity.launch(this);
                logEvent("goto_sms_reminder");
                break;

            case R.id.grace_period_layout:
                GracePeriodReminderActivity.start(this);
                logEvent("goto_longest_free_period");
                break;

            case R.id.update_layout:// 点击版本更新按钮
                // The listener must be registered before update() starts the check, so that the
                // result reaches this screen. setUpdateOnlyWifi(false) lets the manual check run
                // on mobile data too.
                UmengUpdateAgent.setUpdateListener(new UpdateReturnedListener());
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.update(this);
                break;

            case R.id.problems_layout:// 常见问题
                // Opens the feedback screen, then syncs the feedback conversation for this agent.
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                agent.sync();
                break;

            case R.id.about_us_layout:// 关于我们
                AboutUsActivity.start(this);
                break;

            case R.id.rescan_btn:
                // Reopens the SMS scan screen in its STATE_DONE state.
                SmsScanActivity.launch(this, SmsScanActivity.STATE_DONE);
                logEvent("click_rescan");
                break;
        }
    }

    /**
     * 
     * 功能概述：标题栏回退按钮点击事件监听
     * 
     */
    @Override
    public void onBackClick() {
        this.finish();
    }

    @Override
    public void onMenuItemClick(int itemId) {

    }

    /**
     * Stores a statistic event whose time is the current epoch time in milliseconds, written as a
     * decimal string.
     */
    private void logEvent(String eventId) {
        StatisticModel event = new StatisticModel(eventId);
        event.setTime(System.currentTimeMillis() + "");
        StatisticDao.getInstance(this).saveEvent(event);
    }

    /**
     * An inner class, so that it can reach updateImage and use this activity as the toast context.
     */
    private class UpdateReturnedListener implements UmengUpdateListener {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Status 0 shows the new-version icon, and status 1 clears it and shows an up-to-date
            // toast. Statuses 2 and 3 show the same network-error toast and leave the icon
            // unchanged. Any other status changes nothing on screen.
            switch (updateStatus) {
                case 0: // has update
                    updateImage.setImageResource(R.drawable.new_software);
                    break;
                case 1: // has no update
                    updateImage.setImageResource(R.drawable.transparent);
                    Toast.makeText(SoftwareSettingActivity.this, "您当前已经是最新版本", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(SoftwareSettingActivity.this, "网络出错了，加载失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SoftwareSettingActivity.this, "网络出错了，加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Unregisters after a single result, so the agent no longer holds this listener. Every
            // click on the update row registers a fresh one.
            UmengUpdateAgent.setUpdateListener(null);
        }
    }

}
