/*
 * Shows a grace-period notice whose text arrives as a string extra, with a single OK button. OK
 * returns the user to the app: if the application reports the main activity alive, it raises the
 * existing task with a launcher-style intent; otherwise it starts the welcome screen. In both
 * cases this notice finishes.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.WangcaiApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: GracePeriodNotifyActivity
 * @Description: 宽限期服务提示界面
 */

public class GracePeriodNotifyActivity extends Activity implements View.OnClickListener 
{
    /** 信息数据 */
    public static final String EXTRA_GRACE_PERIOD_DATA = "gracePeriodData";
    /**
     * Text from EXTRA_GRACE_PERIOD_DATA. It is null when the extra is absent, and TextView then
     * shows empty text.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grace_period_notify_layout);
        // The message must be read before initViews puts it into the text view.
        loadMessage();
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
     * 加载界面控件
     */
    private void initViews() 
    {
        TextView contentText = (TextView) findViewById(
                R.id.grace_period_content_tv);
        Button okBtn = (Button) findViewById(R.id.grace_period_notify_ok_btn);
        okBtn.setOnClickListener(this);
        contentText.setText(message);
    }

    /** 加载宽限期服务信息 */
    private void loadMessage() 
    {
        message = getIntent().getStringExtra(EXTRA_GRACE_PERIOD_DATA);
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId())
        {
            case R.id.grace_period_notify_ok_btn:
            {
                returnToApp();
                break;
            }
        }
    }
    
    /** 返回到应用 */
    private void returnToApp()
    {
        if (((WangcaiApplication) getApplication()).isMainActivityAlive())
        {
            // MAIN plus LAUNCHER with NEW_TASK and RESET_TASK_IF_NEEDED brings the app's existing
            // task forward the way a launcher tap would.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
        else
        {
            // With no live main activity, the app is entered through the welcome screen instead.
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        finish();
    }
}
