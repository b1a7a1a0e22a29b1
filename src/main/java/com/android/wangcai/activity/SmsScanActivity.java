/*
 * Runs a scan of bank SMS and reports its progress on screen. onCreate reads scan_type, draws the
 * working state and posts SmsScanStartRunnable to run 500 ms later. startScan runs SmsParser on a
 * new thread, wired with either the first-scan or the rescan callback and runnable. The show
 * methods and openMain are package-private, so those helper classes, which all receive this
 * activity, can drive the display. The back key does nothing on this screen.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.sms.SmsParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Scans bank SMS and shows progress. scan_type picks first-scan or rescan flow;
 * STATE_SCANNING/STATE_DONE describe that flow, while the
 * STATE_WORKING/HAS_RESULT/NO_RESULT values drive the display. The two sets share the numbers 0
 * and 1.
 */
public class SmsScanActivity extends Activity {

    public static final int STATE_SCANNING = 0;
    public static final int STATE_DONE = 1;
    static final int STATE_WORKING = 0;
    static final int STATE_HAS_RESULT = 1;
    static final int STATE_NO_RESULT = 2;
    /**
     * Replaced in onCreate by the scan_type extra. It picks the branch in startScan and the tip
     * wording in showScanProgress.
     */
    private int scanType = STATE_SCANNING;

    /**
     * Compared in onActivityResult: a RESULT_OK arriving with this request code opens the main
     * screen.
     */
    int scanRequestCode = 1;

    public static void launch(Context context, int scanType) {
        Intent intent = new Intent(context, SmsScanActivity.class);
        intent.putExtra("scan_type", scanType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_scan_layout);

        readScanType();

        showScanState(STATE_WORKING);
        showScanProgress(STATE_WORKING, 0, 0);
        // The Handler is created on the main thread, so the runnable runs there 500 ms later,
        // after onCreate has drawn the working state.
        Handler handler = new Handler();
        handler.postDelayed(new SmsScanStartRunnable(this), 500);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == scanRequestCode) {
            openMain();
        }
    }

    private void readScanType() {
        // Without the extra the default is STATE_DONE, so startScan takes the rescan branch.
        scanType = getIntent().getIntExtra("scan_type", STATE_DONE);
    }

    /**
     * 显示扫描状态、结果
     */
    void showScanState(int state) {
        // Sets the icon and heading for a display state. Any other state value leaves both views
        // as they were.
        ImageView scanResultIv = (ImageView) findViewById(R.id.scan_result_iv);
        TextView scanTV = (TextView) findViewById(R.id.scan_process_tv);
        if (state == STATE_WORKING) {
            scanResultIv.setBackgroundResource(R.drawable.scaning_sms);
            scanTV.setText(R.string.sms_scaning);
        } else if (state == STATE_HAS_RESULT) {
            scanResultIv.setBackgroundResource(R.drawable.scan_has_result);
            scanTV.setText(R.string.sms_scan_finish);
        } else if (state == STATE_NO_RESULT) {
            scanResultIv.setBackgroundResource(R.drawable.scan_no_result);
            scanTV.setText(R.string.sms_scan_finish);
        }

    }

    /**
     * 显示扫描信息
     */
    final void showScanProgress(int state, int smsCount, int cardCount) {
        ImageView scanTipIv = (ImageView) findViewById(R.id.scan_tip_iv);
        TextView scanTipTv = (TextView) findViewById(R.id.scan_process_tip_tv);
        // The tip depends on both the display state and scanType. First scans report SMS processed
        // and cards found while working, and SMS counted once there is a result. Rescans use the
        // same new-cards text in both states. Every other state, STATE_NO_RESULT included, shows a
        // fixed no-result text and ignores both counts.
        if (state == STATE_WORKING) {
            String tip = scanType == STATE_SCANNING ? String.format("已处理银行短信%d条，发现银行卡%d张", smsCount, cardCount)
                    : String.format("重新处理了短信%d条，发现新的银行卡%d张", smsCount, cardCount);
            scanTipIv.setBackgroundResource(R.drawable.scan_tip_warning);
            scanTipTv.setText(tip);
        } else if (state == STATE_HAS_RESULT) {
            String tip = scanType == STATE_SCANNING ? String.format("已入账银行短信%d条", smsCount)
                    : String.format("重新处理了短信%d条，发现新的银行卡%d张", smsCount, cardCount);
            scanTipIv.setBackgroundResource(R.drawable.scan_tip_right);
            scanTipTv.setText(tip);
        } else {
            scanTipIv.setBackgroundResource(R.drawable.scan_tip_warning);
            scanTipTv.setText("没有生成任何账单");
        }

    }

    void showSmsSample(int index, String sms) {
        // An index of zero or below, or empty text, is ignored, so the sample area stays hidden
        // until the first valid call.
        if (index <= 0 || TextUtils.isEmpty(sms)) {
            return;
        }

        findViewById(R.id.scan_sms_show_layout).setVisibility(View.VISIBLE);

        // index % 5 cycles samples through five rows. Index 1 fills row 1 and 4 fills row 4, while
        // 5 gives 0 and fills row 5. Index 6 wraps back to row 1 and overwrites it.
        int row = index % 5;
        if (row == 1) {
            ((TextView) findViewById(R.id.sms_show_1_tv)).setText(sms);
        } else if (row == 2) {
            ((TextView) findViewById(R.id.sms_show_2_tv)).setText(sms);
        } else if (row == 3) {
            ((TextView) findViewById(R.id.sms_show_3_tv)).setText(sms);
        } else if (row == 4) {
            ((TextView) findViewById(R.id.sms_show_4_tv)).setText(sms);
        } else {
            ((TextView) findViewById(R.id.sms_show_5_tv)).setText(sms);
        }
    }

    /**
     * Rounds to the nearest pixel. For 2 dp at density 1.5, 3.0 + 0.5 = 3.5 truncates to 3; at
     * density 2.0, 4.5 truncates to 4.
     */
    private int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        float scale = r.getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Appends one centered TextView per entry without clearing earlier ones, so a second call adds
     * the cards again. An empty list still makes the area visible. 0xff252525 is an opaque ARGB
     * text color.
     */
    void showCards(List<String> cards) {
        LinearLayout cardsLayout = (LinearLayout) findViewById(R.id.scan_cards_show_layout);
        cardsLayout.setVisibility(View.VISIBLE);
        Context context = this;
        LinearLayout.LayoutParams params;
        TextView tv;
        for (String card : cards) {
            tv = new TextView(this);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dpToPx(context, 2);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            tv.setLayoutParams(params);
            tv.setTextColor(0xff252525);
            tv.setTextSize(15f);

            tv.setText(card);

            cardsLayout.addView(tv);
        }
    }

    /**
     * 显示进入应用按钮
     */
    final void showEntryButton() {
        // Reveals the entry button and gives it a SmsScanStartClickListener holding this activity.
        Button btn = (Button) findViewById(R.id.entry_app_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new SmsScanStartClickListener(this));
    }

    /**
     * 显示无短信结果按钮
     */
    final void showNoResult() {
        // Reveals the no-result panel and wires its two buttons to separate listeners, both
        // holding this activity.
        findViewById(R.id.scan_no_res_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.free_credit_car_no_res).setOnClickListener(new SmsScanAddCardClickListener(this));
        findViewById(R.id.entry_app_no_res).setOnClickListener(new SmsScanNoResultEntryClickListener(this));
    }


    /**
     * 打开主界面
     */
    final void openMain() {
        // Finishing after the start keeps back on the main screen from returning to this scan.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 显示重新扫描后的进入应用按钮
     */
    final void showReScanButton() {
        // The rescan flow uses its own entry button, wired to SmsScanFinishClickListener.
        Button btn = (Button) findViewById(R.id.re_scan_entry_app_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new SmsScanFinishClickListener(this));
    }

    /**
     * 开始短信扫描
     */
    final void startScan() {
        // Both flows parse on a new thread and differ only in callback and runnable; the UI
        // updates come back through the parse callbacks.
        if (scanType == STATE_SCANNING) {
            // Both branches reset the display to the working state with zero counts before the new
            // parse starts.
            showScanState(STATE_WORKING);
            showScanProgress(STATE_WORKING, 0, 0);
            SmsParser smsParser = new SmsParser(this);
            smsParser.setListener(new SmsScanFirstCallback(this));
            new Thread(new SmsScanFirstRunnable(this, smsParser)).start();
        } else {
            showScanState(STATE_WORKING);
            showScanProgress(STATE_WORKING, 0, 0);
            SmsParser smsParser = new SmsParser(this);
            smsParser.setListener(new SmsScanRescanCallback(this));
            new Thread(new SmsScanRescanRunnable(this, smsParser)).start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in every state, so the key never leaves this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
