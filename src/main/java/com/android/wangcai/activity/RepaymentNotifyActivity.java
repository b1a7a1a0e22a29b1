/*
 * Shows a repayment reminder for one bank card and then sends the user back into the app. onCreate
 * reads the card from a serializable BankCard extra and attaches a CreditCardSummary to it. It
 * then looks up a bank service record, and initViews uses the card and that record to build the
 * message text and decide which query row appears. The OK button and the back key both go through
 * returnToHome, which opens the main screen or the welcome screen and finishes this one. Opening
 * the screen stores a statistic event, and onResume/onPause report to the MobclickAgent analytics
 * library.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.WangcaiApplication;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BankServiceModel;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.model.StatisticModel;
import com.umeng.analytics.MobclickAgent;

public class RepaymentNotifyActivity extends Activity implements
        OnClickListener {

    /**
     * Intent key for the card. loadData casts whatever is stored under it to BankCard, so the
     * caller must put a BankCard there.
     */
    public static final String DATA_EXTRA = "data";
    private BankCard repaymentData;
    private BankServiceModel bankService;
    /**
     * Read by initViews before bankService is checked. initManager sets it to false on every
     * create.
     */
    private boolean showSmsQuery = false;
    private BankServiceDao queryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.repayment_notify_layout);

        // Order matters: initManager needs repaymentData from loadData, and initViews needs the
        // summary and bankService that initManager sets.
        loadData();
        initManager();
        initViews();

        logEvent("open_reminder_notification");
    }

    /**
     * Stores a statistic event named by the caller, stamped with System.currentTimeMillis
     * converted to a decimal string.
     */
    private void logEvent(String event) {
        StatisticModel model = new StatisticModel(event);
        model.setTime("" + System.currentTimeMillis());
        StatisticDao.getInstance(this).saveEvent(model);
    }

    private void loadData() {
        Intent intent = getIntent();
        repaymentData = (BankCard) intent.getSerializableExtra(DATA_EXTRA);
    }

    /**
     * The summary is built from the card itself and stored back on it. Both initViews and
     * buildDetailText later read days to repayment and credit amount from it. When getBankService
     * returns null, initViews hides the whole query area.
     */
    private void initManager() {
        queryManager = BankServiceDao.getInstance(this);
        repaymentData.setSummary(new CreditCardSummary(this, repaymentData));
        showSmsQuery = false;
        // 38: service type looked up for the card's bank
        bankService = queryManager.getBankService(repaymentData.getBankId(),
                38);

    }

    private void initViews() {
        TextView contentTv = (TextView) findViewById(R.id.notify_content_tv);
        LinearLayout queryLayout = (LinearLayout) findViewById(R.id.notify_query_layout);
        LinearLayout smsQueryLayout = (LinearLayout) findViewById(R.id.notiry_sms_query_layout);
        LinearLayout phoneQueryLayout = (LinearLayout) findViewById(R.id.notiry_phone_query_layout);
        Button okBtn = (Button) findViewById(R.id.notify_ok_btn);

        // A click listener is set only on the row made visible, so onClick's phone case runs only
        // when bankService is non-null.
        if (showSmsQuery) {
            queryLayout.setVisibility(View.VISIBLE);
            smsQueryLayout.setVisibility(View.VISIBLE);
            smsQueryLayout.setOnClickListener(this);
            phoneQueryLayout.setVisibility(View.GONE);
        } else if (bankService != null) {
            queryLayout.setVisibility(View.VISIBLE);
            smsQueryLayout.setVisibility(View.GONE);
            phoneQueryLayout.setVisibility(View.VISIBLE);
            phoneQueryLayout.setOnClickListener(this);
        } else {
            queryLayout.setVisibility(View.GONE);
        }
        // The OK button gets the listener in every case, whichever query row is shown.
        okBtn.setOnClickListener(this);

        // The day count comes from the summary attached in initManager, so this must run after it.
        int days = repaymentData.getSummary().getDaysToRepayment();
        String text = buildDetailText(repaymentData, days);
        contentTv.setText(text);

    }

    /**
     * Picks the due-day wording. A value of 0 gives the today string and 1 gives the tomorrow
     * string. Any other value, negative included, is formatted into several_days_late, so days = 3
     * passes 3 as its argument. The card label is the card name and card number joined with no
     * separator.
     */
    private String buildDetailText(BankCard info, int days) {
        String daysRemaing;
        if (days == 0) {
            daysRemaing = getString(R.string.today);
        } else if (days == 1) {
            daysRemaing = getString(R.string.tomorrow);
        } else {
            daysRemaing = getString(R.string.several_days_late, days);
        }
        return getString(R.string.repayment_notify_detail_str,
                info.getCardName() + info.getCardNum(), daysRemaing,
                repaymentData.getSummary().getCreditAmount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Places the call directly with ACTION_CALL to a tel: URI built from the bank's phone.
            // Any exception from building or starting the intent, such as a missing call
            // permission or no handler, is printed and the screen stays open.
            case R.id.notiry_phone_query_layout:
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + bankService.getPhone()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.notify_ok_btn:
                returnToHome();
                break;
        }
    }

    /**
     * When the main activity is alive, the intent mirrors a launcher start: ACTION_MAIN, the
     * LAUNCHER category, NEW_TASK and RESET_TASK_IF_NEEDED. This brings its existing task forward
     * as a launcher tap would. Otherwise the app starts again from the welcome screen. In both
     * cases this screen finishes.
     */
    private void returnToHome() {
        WangcaiApplication app = (WangcaiApplication) getApplication();
        if (app.isMainActivityAlive()) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            homeIntent.setClass(RepaymentNotifyActivity.this,
                    MainActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(homeIntent);
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session covers only the
        // time the screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default finish does not run. The user goes through
        // returnToHome instead, as with the OK button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToHome();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
