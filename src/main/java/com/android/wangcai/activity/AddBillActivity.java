/*
 * Records one manual income, outlay or repayment entry for a bank card passed in by the caller.
 * The caller gives the card and an optional month through launch or launchForResult, and
 * readIntent reads them back. Dialogs fill the month, day, trade type and category; dialog
 * listeners write the choices back into package-private fields such as month, day and
 * tradeProperty. On save, validateInput checks the displayed choices, saveBill builds a
 * TradeRecord with a timestamp in the current year, stores it through BillDao, refreshes the card
 * summary through CardDao and returns the record to the caller.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.dialog.GridDialog;
import com.android.wangcai.dialog.OptionsDialog;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BankCard.CardType;
import com.android.wangcai.model.Category;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.model.TradeRecord.TradeType;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class AddBillActivity extends Activity implements TitleBarLayout.TitleBarCallback,
        View.OnClickListener {

    /**
     * Intent keys: the first two carry the month and card into this screen, the last carries the
     * saved bill back out.
     */
    public static final String EXTRA_MONTH = "month";
    public static final String EXTRA_CARD_MODEL = "cardModel";
    public static final String EXTRA_BILL_MODEL = "billModel";

    /** 银行卡的账单对应的月份。若真正需要使用，则是用户选择的月份 */
    int month;
    /**
     * Day of month read by saveBill; validateInput only lets a save through when dayTv shows a
     * day.
     */
    int day;
    private EditText moneyEt;
    BankCard card;
    /**
     * Null until a trade type is chosen; onClick blocks the category dialog until then.
     */
    TradeType tradeProperty;
    
    TextView tradeTypeTv;
    LinearLayout tradeCategoryLayout;
    TextView monthTv;
    TextView dayTv;
    TextView tradeCategoryTv;

    Category selectedCategory;
    /**
     * Set to -1 by resetCategory; saveBill stores it as the bill description only when a category
     * is selected.
     */
    int selectedCategoryIndex;

    /**
     * Index 1 is outlay in both arrays; only index 0 differs (income for deposit cards, repayment
     * for credit cards).
     */
    String[] incomeOutlayTypes;
    String[] repaymentOutlayTypes;

    OptionsDialog tradeTypeDialog;
    
    private GridDialog propertyDialog;

    OptionsDialog monthDialog;

    OptionsDialog dayDialog;

    /**
     * Starts the screen without expecting a result; month 0 or less leaves the month unselected.
     */
    public static void launch(Context context, BankCard card, int month) {
        Intent intent = new Intent(context, AddBillActivity.class);
        intent.putExtra(EXTRA_MONTH, month);
        intent.putExtra(EXTRA_CARD_MODEL, card);
        context.startActivity(intent);
    }

    /**
     * Same extras as launch, but the saved bill comes back in onActivityResult under
     * EXTRA_BILL_MODEL.
     */
    public static void launchForResult(Activity context, int requestCode,
            BankCard card, int month) {
        Intent intent = new Intent(context, AddBillActivity.class);
        intent.putExtra(EXTRA_MONTH, month);
        intent.putExtra(EXTRA_CARD_MODEL, card);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_bill_layout);

        // readIntent must come first, because initViews checks the card it reads.
        readIntent();
        initTypeNames();
        initViews();
        // finish() in initViews does not end onCreate, so the page view is logged even for a
        // missing card.
        logPageView("goto_add_bill");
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

    private void readIntent() {
        Intent intent = getIntent();
        // 0 means no month was given; the user must then pick one.
        month = intent.getIntExtra(EXTRA_MONTH, 0);
        card = (BankCard) intent.getSerializableExtra(EXTRA_CARD_MODEL);
    }

    private void initTypeNames() {
        incomeOutlayTypes = new String[] { getString(R.string.income),
                getString(R.string.outlay) };
        repaymentOutlayTypes = new String[] { getString(R.string.repayment),
                getString(R.string.outlay) };
    }

    private void initViews() {
        // Without a card nothing can be saved, so the screen closes before any view is bound.
        if (card == null) {
            Toast.makeText(this, "非法操作", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        initTitleBar();

        bindViews();
    }

    private void initTitleBar() {
        TitleBarLayout titleBarLayout = findViewById(R.id.add_bill_title_layout);
        titleBarLayout.setBackVisible(true);
        titleBarLayout.setMoreVisible(false);
        titleBarLayout.setTitleBarCallback(this);

        titleBarLayout.setTitleRes(R.string.add_bill);
    }

    private void bindViews() {
        LinearLayout monthLayout = findViewById(R.id.add_bill_month_layout);
        LinearLayout dayLayout = findViewById(R.id.add_bill_day_layout);
        LinearLayout tradeTypeLayout = findViewById(R.id.add_bill_trade_type_layout);
        tradeCategoryLayout = findViewById(R.id.add_bill_trade_category_layout);
        monthTv = findViewById(R.id.add_bill_month_tv);
        dayTv = findViewById(R.id.add_bill_day_tv);
        tradeTypeTv = findViewById(R.id.add_bill_trade_type_tv);
        tradeCategoryTv = findViewById(R.id.add_bill_trade_category_tv);

        moneyEt = findViewById(R.id.add_bill_money_et);
        Button saveBtn = findViewById(R.id.add_bill_save_btn);

        // A given month is shown at once, e.g. 3 becomes "3" plus the month suffix.
        if (month > 0) {
            monthTv.setText(month + getString(R.string.month_1));
        }

        monthLayout.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
        tradeCategoryLayout.setOnClickListener(this);
        tradeTypeLayout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    /**
     * The options depend on the card type. The dialog is built once with its listener; later calls
     * only swap the options.
     */
    private void showTradeTypeDialog() {
        String[] tradeTypes = null;
        switch (card.getCardType()) {
        case CREDIT_CARD:
            tradeTypes = repaymentOutlayTypes;
            break;
        case DEPOSIT_CARD:
            tradeTypes = incomeOutlayTypes;
            break;
        }
        if (tradeTypeDialog == null) {
            tradeTypeDialog = new OptionsDialog(this,
                    getString(R.string.please_choose_trade_type), tradeTypes);

            AddBillTypeItemClickListener listener = new AddBillTypeItemClickListener(
                    this);
            tradeTypeDialog.setOnItemClickListener(listener);
        } else {
            tradeTypeDialog.setOptions(tradeTypes);
        }
        tradeTypeDialog.show();
    }

    /**
     * Hides the category row and its divider for an income entry on a credit card, and shows them
     * in every other case.
     */
    final void updateLastLineVisibility() {
        ImageView lastLineIv = findViewById(R.id.add_bill_last_line_iv);
        if (tradeProperty == TradeType.INCOME
                && card.getCardType() == CardType.CREDIT_CARD) {
            lastLineIv.setVisibility(View.GONE);
            tradeCategoryLayout.setVisibility(View.GONE);
        } else {
            lastLineIv.setVisibility(View.VISIBLE);
            tradeCategoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the category choice; -1 marks that no index is selected.
     */
    final void resetCategory() {
        selectedCategory = null;
        selectedCategoryIndex = -1;
        tradeCategoryTv.setText("");
    }

    /**
     * Builds and stores one TradeRecord once validateInput passes, then refreshes the card summary
     * and returns the bill. A failed save leaves the screen open with a toast.
     */
    private void saveBill() {
        if (validateInput()) {
            TradeRecord bill = new TradeRecord();
            bill.setBankId(card.getBankId());
            bill.setCardType(card.getCardType());
            bill.setCardNum(card.getCardNum());
            bill.setContent("");

            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so the chosen month 3 becomes index 2; the year is
            // the current one.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, day);
            // The time starts at midnight of the chosen day.
            resetTimeOfDay(calendar);
            // 同一天消费保证时间间隔都在1毫秒之后
            calendar.add(Calendar.MILLISECOND, BillDao.getInstance(this).countBills(card));
            bill.setTime(calendar.getTimeInMillis());

            bill.setPhoneNum("");
            bill.setProcessable(true);
            bill.setTradeType(tradeProperty);
            // validateInput has already parsed this text, so this parse succeeds.
            bill.setMoney(Double.valueOf(moneyEt.getText().toString()));
            // A category is stored only while its row is visible, so a choice made before
            // switching to a credit-card income is dropped.
            if (selectedCategory != null && tradeCategoryLayout.getVisibility() == View.VISIBLE) {
                bill.setDescription(selectedCategoryIndex + "");
            }
            bill.setSendable(false);
            bill.setAmount(-1);
            // The id is the hash of the timestamp joined with a random UUID string, so two bills
            // at the same time still get different ids.
            bill.setId((bill.getTime() + UUID.randomUUID().toString()).hashCode());

            List<TradeRecord> bills = new ArrayList<TradeRecord>();
            bills.add(bill);
            // saveBills takes a list, so the single bill is wrapped in one.
            if (BillDao.getInstance(this).saveBills(bills)) {
                Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT)
                        .show();
                // The card's summary is rebuilt after the bill is stored so it includes the new
                // entry.
                CardDao.getInstance(this).updateCard(CreditCardSummary.refreshModel(this, card));
                finishWithBill(bill);
            } else {
                Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void finishWithBill(TradeRecord bill) {
        Intent data = new Intent();
        data.putExtra(EXTRA_BILL_MODEL, bill);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Zeroes hour, minute, second and millisecond.
     */
    private void resetTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Checks month, day, trade type and money in that order and stops at the first empty one with
     * a toast; money must also parse as a number.
     */
    private boolean validateInput() {
        boolean input = false;
        if (TextUtils.isEmpty(monthTv.getText().toString())) {
            Toast.makeText(this, R.string.please_choose_expense_month,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(dayTv.getText().toString())) {
            Toast.makeText(this, R.string.please_choose_expense_day,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tradeTypeTv.getText().toString())) {
            Toast.makeText(this, R.string.please_choose_trade_type,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(moneyEt.getText().toString())) {
            Toast.makeText(this, R.string.please_input_money,
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Parsed only to test the format; saveBill parses it again.
                Double.valueOf(moneyEt.getText().toString());
                input = true;
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.please_input_valid_money,
                        Toast.LENGTH_SHORT).show();
            }
        }
        return input;
    }

    /**
     * Income uses grid item set 1 and outlay set 2; any other trade type returns without showing a
     * dialog.
     */
    private void showCategoryDialog() {
        int id = 1;
        String title = "";
        switch (tradeProperty) {
        case INCOME:
            id = 1;
            title = getString(R.string.please_choose_income_property);
            break;
        case OUTLAY:
            id = 2;
            title = getString(R.string.please_choose_outlay_property);
            break;
        default:
            return;
        }
        // The dialog is built once; later calls reset the title and reload the items for the
        // current trade type.
        if (propertyDialog == null) {
            propertyDialog = new GridDialog(this, id);
            propertyDialog.setTitle(title);

            AddBillCategoryCallback callback = new AddBillCategoryCallback(
                    this);
            propertyDialog.setOnGridItemSelectedListener(callback);
        } else {
            propertyDialog.setTitle(title);
            propertyDialog.loadItems(id);
        }

        propertyDialog.show();
    }

    /**
     * Offers the months from January up to the current month, e.g. in May (MONTH index 4) five
     * options, "1" to "5" plus the suffix.
     */
    private void showMonthDialog() {
        Calendar calendar = Calendar.getInstance();
        String[] options = new String[calendar.get(Calendar.MONTH) + 1];
        // Only the MONTH field is read in the loop, so rolling past a short month does not change
        // the labels.
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        String suffix = getString(R.string.month_1);
        for (int i = 0; i < options.length; i++) {
            options[i] = (calendar.get(Calendar.MONTH) + 1) + suffix;
            calendar.add(Calendar.MONTH, 1);
        }

        if (monthDialog == null) {
            monthDialog = new OptionsDialog(this,
                    getString(R.string.please_choose_expense_month), options);
            AddBillMonthItemClickListener listener = new AddBillMonthItemClickListener(
                    this, suffix);
            monthDialog.setOnItemClickListener(listener);
        } else {
            monthDialog.setOptions(options);
        }
        monthDialog.show();
    }

    /**
     * For the current month the days run up to today; for any other month they run to its last
     * day.
     */
    private void showDayDialog() {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MONTH) != month - 1) {
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.MONTH, month);
            // Moves to day 1 of the month after the chosen one (month is one-based), then back one
            // day to the chosen month's last day, e.g. month 2 in a non-leap year gives 28
            // options.
            calendar.add(Calendar.DATE, -1);
        }
        // The date left in the calendar is the number of options, counted again from day 1.
        String[] options = new String[calendar.get(Calendar.DATE)];
        calendar.set(Calendar.DATE, 1);
        String suffix = getString(R.string.sun);
        for (int i = 0; i < options.length; i++) {
            options[i] = calendar.get(Calendar.DATE) + suffix;
            calendar.add(Calendar.DATE, 1);
        }

        if (dayDialog == null) {
            dayDialog = new OptionsDialog(this,
                    getString(R.string.please_choose_expense_day), options);
            AddBillDayItemClickListener listener = new AddBillDayItemClickListener(
                    this, suffix);
            dayDialog.setOnItemClickListener(listener);
        } else {
            dayDialog.setOptions(options);
        }
        dayDialog.show();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMenuItemClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_bill_month_layout:
            showMonthDialog();
            break;
        case R.id.add_bill_day_layout:
            // Days depend on the month, so a month must be chosen first.
            if (TextUtils.isEmpty(monthTv.getText().toString())) {
                Toast.makeText(this, "请先选择消费月", Toast.LENGTH_SHORT).show();
            } else {
                showDayDialog();
            }
            break;
        case R.id.add_bill_trade_type_layout:
            showTradeTypeDialog();
            break;
        case R.id.add_bill_trade_category_layout:
            // The category set depends on the trade type, so a type must be chosen first.
            if (tradeProperty == null) {
                Toast.makeText(this, "请先选择收支属性", Toast.LENGTH_SHORT).show();
            } else {
                showCategoryDialog();
            }
            break;
        case R.id.add_bill_save_btn:
            saveBill();
            break;
        }
    }

    /**
     * Saves a page-view event with only its name and the current time.
     */
    private void logPageView(String viewName) {
        StatisticModel pv = new StatisticModel(viewName);
        pv.setTime("" + System.currentTimeMillis());
        StatisticDao.getInstance(this).saveEvent(pv);
    }

}
