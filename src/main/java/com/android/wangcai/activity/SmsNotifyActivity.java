/*
 * Shows one bank SMS text and a card description, both passed as string extras, then sends the
 * user back into the app. onCreate reads the extras before initViews puts them on screen, and it
 * stores an open event through StatisticDao. The OK button and the back key both call
 * returnToHome. That method opens the main screen if it is alive, or the welcome screen otherwise,
 * and finishes this one. onResume and onPause report to the MobclickAgent analytics library.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.WangcaiApplication;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.StatisticModel;
import com.umeng.analytics.MobclickAgent;

public class SmsNotifyActivity extends Activity implements OnClickListener {

    /**
     * Extra keys read in readExtras: SMS_DATA_EXTRA holds the SMS body and CARD_INFO_EXTRA holds
     * the card text for the detail line.
     */
    public static final String SMS_DATA_EXTRA = "smsData";
    public static final String CARD_INFO_EXTRA = "card_info";
    private String smsText;
    private String cardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_notify_layout);

        // readExtras must run before initViews, which puts both fields on screen.
        readExtras();
        initPlaceholder();
        initViews();

        logEvent("open_sms_notification");
    }

    private void initViews() {
        TextView smsTextTv = (TextView) findViewById(R.id.sms_bill_tv);
        TextView contentTv = (TextView) findViewById(R.id.sms_notify_content_tv);
        Button okBtn = (Button) findViewById(R.id.sms_notify_ok_btn);
        okBtn.setOnClickListener(this);

        smsTextTv.setText(smsText);
        // cardInfo is passed as a format argument, so a missing extra is rendered as the text null
        // inside the detail string.
        contentTv.setText(getString(R.string.sms_notify_detail_string, cardInfo));
    }

    /**
     * Stores a statistic event stamped with the current time in milliseconds as a decimal string.
     */
    private void logEvent(String event) {
        StatisticModel model = new StatisticModel(event);
        model.setTime("" + System.currentTimeMillis());
        StatisticDao.getInstance(this).saveEvent(model);
    }

    private void initPlaceholder() {

    }

    private void readExtras() {
        Intent intent = getIntent();
        smsText = intent.getStringExtra(SMS_DATA_EXTRA);
        cardInfo = intent.getStringExtra(CARD_INFO_EXTRA);
    }

    /**
     * When the main activity is alive, a launcher-style intent with NEW_TASK and
     * RESET_TASK_IF_NEEDED brings its task forward. Otherwise the app starts again from the
     * welcome screen. This screen finishes either way.
     */
    private void returnToHome() {
        WangcaiApplication app = (WangcaiApplication) getApplication();
        if (app.isMainActivityAlive()) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            homeIntent.setClass(SmsNotifyActivity.this, MainActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(homeIntent);
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }

        finish();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through returnToHome, so leaving this screen always lands in
        // the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToHome();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_notify_ok_btn:
                returnToHome();
                break;
        }
    }
}
