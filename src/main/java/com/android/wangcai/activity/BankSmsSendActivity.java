/*
 * Shows one bank SMS template, shows or hides input sections according to the template's flags,
 * checks what the user typed, and hands the filled-in message to the phone's messaging app.
 * start() stores the template in the intent extras, and onCreate reads it back before any view
 * code uses it. bindViews decides which sections are visible. sendSms later reads those same
 * visibilities to decide which fields to check and pass on, so the two methods must agree on the
 * layout IDs. Each send that reaches the messaging app is also saved as a local statistic event.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.SmsTemplate;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BankSmsSendActivity extends Activity implements TitleBarLayout.TitleBarCallback {

    /**
     * Null until loadSmsItem runs in onCreate. The title bar, bindViews and sendSms all
     * dereference it.
     */
    private SmsTemplate smsItem = null;

    /**
     * start() writes the extra under this key and loadSmsItem reads it, so both must use the same
     * key.
     */
    private static final String smsItemKey = "sms_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bank_sms_act_layout);

        // Must come first: initTitleBar and bindViews both read smsItem.
        loadSmsItem();
        initTitleBar();
        bindViews();
    }

    private void loadSmsItem() {
        Bundle extras = getIntent().getExtras();
        // Expects the extras that start() puts in; an intent without them would leave no template
        // to show.
        smsItem = (SmsTemplate) extras.getSerializable(smsItemKey);
    }

    /**
     * The template travels as a Serializable, so the activity receives a deserialized object
     * rather than the caller's instance.
     */
    public static void start(Context context, SmsTemplate smsItem) {
        Intent intent = new Intent(context, BankSmsSendActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(smsItemKey, smsItem);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    private void initTitleBar() {
        TitleBarLayout titleBar = findViewById(R.id.sms_send_title_layout);
        titleBar.setBackVisible(true);
        titleBar.setTitle(smsItem.getServiceName());
        titleBar.setTitleBarCallback(this);
        // Only the back button is used; onMenuItemClick is left empty.
        titleBar.setMoreVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking: each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMenuItemClick(int index) {
    }

    private void bindViews() {
        TextView tvService = findViewById(R.id.bank_sms_service_tv);
        tvService.setText(smsItem.getServiceDetail());

        // The three card sections are mutually exclusive. Flags are tested in the order CB4, CB6,
        // CBA, so a template with both CB4 and CB6 shows only the four-digit field. With none of
        // these flags set, the three layouts keep whatever visibility the layout file gives them.
        View cardBack4Layout = findViewById(R.id.sms_card_back_4_layout);
        View cardBack6Layout = findViewById(R.id.sms_card_back_6_layout);
        View cardAllLayout = findViewById(R.id.sms_card_all_layout);

        boolean hasCardGroup = false;
        // hide or show cardback
        if (smsItem.hasFlag(SmsTemplate.FLAG_CB4)) {
            cardBack4Layout.setVisibility(View.VISIBLE);
            cardBack6Layout.setVisibility(View.GONE);
            cardAllLayout.setVisibility(View.GONE);
            hasCardGroup = true;
        } else if (smsItem.hasFlag(SmsTemplate.FLAG_CB6)) {
            cardBack4Layout.setVisibility(View.GONE);
            cardBack6Layout.setVisibility(View.VISIBLE);
            cardAllLayout.setVisibility(View.GONE);
            hasCardGroup = true;
        } else if (smsItem.hasFlag(SmsTemplate.FLAG_CBA)) {
            cardBack4Layout.setVisibility(View.GONE);
            cardBack6Layout.setVisibility(View.GONE);
            cardAllLayout.setVisibility(View.VISIBLE);
            hasCardGroup = true;
        }

        // Each has*Group flag records whether its section is shown. Only the first
        // visible section gets its layout params replaced by zero margins. Later sections keep the
        // params from the layout.
        boolean hasEmailGroup = false;
        // hide or show email
        LinearLayout emailLayout = findViewById(R.id.sms_email_layout);
        if (smsItem.hasFlag(SmsTemplate.FLAG_E)) {
            emailLayout.setVisibility(View.VISIBLE);
            hasEmailGroup = true;
            if (!hasCardGroup) {
                // A fresh params object replaces the XML one, which drops any top margin so the
                // first visible section sits flush at the top.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                emailLayout.setLayoutParams(lp);
            }
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        boolean hasPasswordGroup = false;
        // hide or show password
        LinearLayout passwordLayout = findViewById(R.id.sms_password_layout);
        if (smsItem.hasFlag(SmsTemplate.FLAG_P)) {
            passwordLayout.setVisibility(View.VISIBLE);
            hasPasswordGroup = true;
            if (!hasCardGroup && !hasEmailGroup) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                passwordLayout.setLayoutParams(lp);
            }
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

        // hide or show date
        LinearLayout dateLayout = findViewById(R.id.sms_date_layout);
        if (smsItem.hasFlag(SmsTemplate.FLAG_T)) {
            dateLayout.setVisibility(View.VISIBLE);
            // The template's date pattern drives both the hint here and the length and parse check
            // in sendSms.
            String dateFormatStr = smsItem.getTParam();
            if (dateFormatStr != null && dateFormatStr.length() > 0) {
                SimpleDateFormat format = new SimpleDateFormat(
                        dateFormatStr, Locale.CHINA);
                // Formats the current time as a sample, so the hint shows the user exactly the
                // shape the pattern expects.
                String sms_format_example = format.format(new Date());

                EditText dateET = findViewById(R.id.bank_sms_date_et);
                Resources resource = getResources();
                String hint = resource.getString(R.string.input_date) + "，比如：" + sms_format_example;
                dateET.setHint(hint);
            }

            // The date section is last, so it only loses its margin when it is the only section
            // shown.
            if (!hasCardGroup && ! hasEmailGroup && !hasPasswordGroup) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                dateLayout.setLayoutParams(lp);
            }
        } else {
            dateLayout.setVisibility(View.GONE);
        }

        Button sendBtn = findViewById(R.id.sms_send_btn);

        // The listener receives this activity; sending happens through sendSms when the button is
        // tapped.
        sendBtn.setOnClickListener(new BankSmsSendClickListener(this));
    }

    /**
     * Validation runs in the order card, email, password, date. The first failure shakes that
     * field, shows a toast and returns, so at most one error appears per tap. Fields whose
     * sections are hidden stay null and are passed to fillTemplate that way.
     */
    final void sendSms() {
        String cardBack4 = null;
        String cardBack6 = null;
        String cardAll = null;
        String email = null;
        String password = null;
        String date = null;

        View cardBack4Layout = findViewById(R.id.sms_card_back_4_layout);
        View cardBack6Layout = findViewById(R.id.sms_card_back_6_layout);
        View cardAllLayout = findViewById(R.id.sms_card_all_layout);

        LinearLayout emailLayout = findViewById(R.id.sms_email_layout);

        LinearLayout passwordLayout = findViewById(R.id.sms_password_layout);

        LinearLayout dateLayout = findViewById(R.id.sms_date_layout);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // validate and extract params
        if (cardBack4Layout.getVisibility() == View.VISIBLE) {
            EditText et = findViewById(R.id.bank_sms_card_back_4_et);
            cardBack4 = et.getText().toString();
            // The partial-number fields need an exact length: three or five digits fail the four-
            // or six-digit check.
            if (cardBack4 == null || cardBack4.length() != 4) {
                et.startAnimation(shake);
                Toast.makeText(this, R.string.input_card_back_4, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (cardBack6Layout.getVisibility() == View.VISIBLE) {
            EditText et = findViewById(R.id.bank_sms_card_back_6_et);
            cardBack6 = et.getText().toString();
            if (cardBack6 == null || cardBack6.length() != 6) {
                et.startAnimation(shake);
                Toast.makeText(this, R.string.input_card_back_6, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (cardAllLayout.getVisibility() == View.VISIBLE) {
            EditText et = findViewById(R.id.bank_sms_card_all_et);
            cardAll = et.getText().toString();
            // The full card number only has to be non-empty; its length is not checked.
            if (cardAll == null || cardAll.length() <= 0) {
                et.startAnimation(shake);
                Toast.makeText(this, R.string.input_card_all, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (emailLayout.getVisibility() == View.VISIBLE) {
            EditText et = findViewById(R.id.bank_sms_email_et);
            email = et.getText().toString();
            if (email == null || email.length() <= 0) {
                et.startAnimation(shake);
                Toast.makeText(this, R.string.input_email, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (passwordLayout.getVisibility() == View.VISIBLE) {
            EditText et = findViewById(R.id.bank_sms_password_et);
            password = et.getText().toString();
            if (password == null || password.length() <= 0) {
                et.startAnimation(shake);
                Toast.makeText(this, R.string.input_password, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (dateLayout.getVisibility() == View.VISIBLE) {
            EditText et = findViewById(R.id.bank_sms_date_et);
            date = et.getText().toString();
            if (date == null || date.length() <= 0) {
                et.startAnimation(shake);
                Toast.makeText(this, R.string.input_date, Toast.LENGTH_SHORT).show();
                return;
            }
            // The pattern is re-read here. A null or malformed pattern makes the SimpleDateFormat
            // constructor throw, and the catch below handles that like bad input.
            try {
                String dateFormat = smsItem.getTParam();
                SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.CHINA);
                String now = format.format(new Date());
                // The input is compared with the length of the current date formatted the same
                // way. With pattern "yyyyMM", for example, "now" is six characters, so a
                // five-character entry is rejected before parsing.
                if (date.length() != now.length()) {
                    et.startAnimation(shake);
                    Toast.makeText(this, "请输入正确的年月信息", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The result is discarded. parse is called only so that text the pattern
                    // cannot read throws and falls into the catch.
                    format.parse(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
                et.startAnimation(shake);
                Toast.makeText(this, "请输入正确的年月信息", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String smsBody = smsItem.fillTemplate(cardBack4, cardBack6, cardAll, email, password, date);
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the template's
        // number, with the body prefilled through the "sms_body" extra. The user still sends it
        // from there.
        Uri smsToUri = Uri.parse("smsto:" + smsItem.getPhone());
        Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        smsIntent.putExtra("sms_body", smsBody);
        startActivity(smsIntent);
        // record
        recordEvent("send_sms");
    }

    /**
     * Stores the event locally with the current epoch milliseconds written as a decimal string.
     */
    private void recordEvent(String evetn) {
        StatisticModel event = new StatisticModel(evetn);
        long ts = System.currentTimeMillis();
        event.setTime("" + ts);
        StatisticDao staticDao = StatisticDao.getInstance(this);
        staticDao.saveEvent(event);
    }

}
