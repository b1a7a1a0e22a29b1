/*
 * Shows one bill of a bank card and lets the user change its category, flip it between income and
 * outlay, or ask to delete it. The card and bill both come from the launching intent.
 * `readIntentData` must run before `initViews`, because `refreshView` reads the bill and the card
 * type to choose the category set, whether the mark row is shown, and the labels. The bill's
 * description field holds its category index as a string, and the last index means unmarked. Type
 * changes alter the bill object in memory. `finish` then writes the bill through `BillDao`,
 * refreshes the card through `CardDao`, and logs an event when the category name changed.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.dialog.GridDialog;
import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.Category;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 订单设置界面，可以修改mark,删除bill
 */

public class BillSettingActivity extends Activity implements View.OnClickListener, TextDialog.OnTextDialogClickListener, TitleBarLayout.TitleBarCallback {
    /**
     * Card that owns the bill; in `finish` it is passed to `CreditCardSummary.refreshModel` so the
     * stored card can be rebuilt.
     */
    BankCard	cardModel;
    /**
     * Bill being shown and edited; its description is the category index as a string, or null
     * before a category is set.
     */
    TradeRecord billSetting;
    private TextView contentText;
    private TextView dateText;
    private TextView typeText;
    private TextView moneyText;
    private TextView markText;
    private ImageView categoryImage;
    private Button deleteBtn;
    private Button changeTypeBtn;
    private LinearLayout markLayout;
    private ImageView dividerLine;
    BillDao billManager;
    CardDao cardManager;
    private GridDialog propertyDialog;
    /**
     * Type of the bill as of the last `refreshView`; the dialogs and labels all read this copy.
     */
    private TradeRecord.TradeType billType;
    /**
     * Opposite of `billType`, chosen when the change-type dialog opens and applied to the bill
     * only on confirm.
     */
    private TradeRecord.TradeType newBillType;
    private BankCard.CardType cardType;
    /**
     * Shared by the delete and change-type dialogs, so the cancel and confirm callbacks always act
     * on whichever dialog was opened last.
     */
    TextDialog dialog;
    /**
     * Category set picked in `refreshView` from the bill type and card type; its last entry stands
     * for unmarked.
     */
    private Category[] categories;
    /**
     * String index into `categories`, copied from the bill description; it is compared as text
     * against the last index.
     */
    private String categoryIndex;
    /**
     * Two fixed decimals, e.g. 12.5 is shown as "12.50" and 3 as "3.00".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");
    /**
     * Extra keys shared by `start` and `readIntentData`; the two must agree for the activity to
     * find its data.
     */
    public static final String BILL_SETTING_KEY = "bill_setting";
    public static final String CARD_MODEL_KEY = "card_model";

    /**
     * The order matters: `initViews` calls `refreshView`, which needs `billSetting` and `cardType`
     * from the intent. `cardManager` is only used later, in `finish`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_setting_activity);
        readIntentData();
        initTitleBar();
        initViews();
        billManager = BillDao.getInstance(this);
        cardManager = CardDao.getInstance(this);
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

    /**
     * 修改property的对话框
     */
    private void showPropertyDialog() {
        // The grid kind depends on the bill type: 1 for income, 2 for outlay, and it stays 0 with
        // no title if the type is neither.
        int property = 0;
        String propertyTitle = null;
        if (billType == TradeRecord.TradeType.INCOME) {
            property = 1;
            propertyTitle = getString(R.string.please_choose_income_property);
        }
        if (billType == TradeRecord.TradeType.OUTLAY) {
            property = 2;
            propertyTitle = getString(R.string.please_choose_outlay_property);
        }
        // The dialog is built once and reused. Later calls reset the title and reload the items,
        // because the bill type may have been flipped in between.
        if (propertyDialog == null) {
            propertyDialog = new GridDialog(this, property);
            propertyDialog.setTitle(propertyTitle);
            propertyDialog.setOnGridItemSelectedListener(new BillSettingCallback(this));
        } else {
            propertyDialog.setTitle(propertyTitle);
            propertyDialog.loadItems(property);
        }
        propertyDialog.show();
    }

    private void showDeleteDialog() {
        // A fresh dialog is built on each call. Its listener is a `BillSettingDialogListener`, not
        // this activity, so `onClickConfirmBtn` does not handle this dialog's confirm.
        dialog = new TextDialog(this);
        dialog.setTitle(getString(R.string.tip));
        dialog.setContent(getString(R.string.delete_this_bill));
        dialog.setDialogListener(new BillSettingDialogListener(this)).show();
    }

    private void showChangeTypeDialog() {
        dialog = new TextDialog(this);
        // Any type other than INCOME flips to INCOME.
        if (billType == TradeRecord.TradeType.INCOME) newBillType = TradeRecord.TradeType.OUTLAY;
        else
            newBillType = TradeRecord.TradeType.INCOME;
        dialog.setTitle(getString(R.string.tip));
        String currentBillType = typeLabel(billType, cardType);
        String newType = typeLabel(newBillType, cardType);

        // Repayments on a credit card carry no category, so only the no-mark tip applies.
        if (cardType == BankCard.CardType.CREDIT_CARD && billType == TradeRecord.TradeType.INCOME) {
            dialog.setContent(getString(R.string.bill_no_mark_tip, typeLabel(newBillType, cardType)));
        } else {
            // 最后一个类别表示未标记
            if (!categoryIndex.equals(String.valueOf(categories.length - 1))) {
                int index = Integer.parseInt(categoryIndex);
                // Arguments fill the tip's placeholders in order: current category name, new type,
                // old type, new type.
                dialog.setContent(getString(R.string.bill_have_mark_tip, categories[index].getName(), newType, currentBillType, newType));
            } else {
                dialog.setContent(getString(R.string.bill_no_mark_tip, typeLabel(newBillType, cardType)));
            }
        }
        // This activity is the listener here, so confirming runs `onClickConfirmBtn`, which
        // applies `newBillType`.
        dialog.setDialogListener(this).show();

    }

    private void initViews() {
        contentText = findViewById(R.id.bill_content_text);
        dateText = findViewById(R.id.trade_type_layout_detail_date_tv);
        typeText = findViewById(R.id.trade_type_layout_type_tv);
        markText = findViewById(R.id.bill_setting_detail_mark);
        moneyText = findViewById(R.id.trade_type_layout_money_tv);
        categoryImage = findViewById(R.id.trade_type_mark_day_bill_image);
        markLayout = findViewById(R.id.mark_setting_layout);
        deleteBtn = findViewById(R.id.bill_delect_btn);
        changeTypeBtn = findViewById(R.id.bill_trade_type_change);
        dividerLine = findViewById(R.id.bill_setting_line);
        markLayout.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        changeTypeBtn.setOnClickListener(this);
        // The content row is dropped entirely when the bill has no text.
        if (TextUtils.isEmpty(billSetting.getContent())) {
            findViewById(R.id.bill_content_layout).setVisibility(View.GONE);
        }
        // This must run before the next line: it fills `categories` and may replace a null
        // description with the unmarked index.
        refreshView();
        // Category name at open time, kept so that `finish` can tell whether the user changed it.
        originalCategory = categories[Integer.valueOf(billSetting.getDescription())].getName();
        currentCategory = originalCategory;
    }

    /**
     * 刷新单详情显示
     */
    final void refreshView() {
        // Picks the category set and visible rows by type. Deposit-card income uses income
        // categories with the mark row shown; credit-card income (a repayment) uses repayment
        // categories and hides the mark row; outlay always uses expense categories.
        billType = billSetting.getTradeType();
        if (billType == TradeRecord.TradeType.INCOME) {
            if (cardType == BankCard.CardType.DEPOSIT_CARD) {
                markLayout.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                categories = Category.getIncomeCategories();
            } else {
                categories = Category.getRepaymentCategories();
                markLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
            moneyText.setTextColor(getResources().getColor(R.color.text_color_green));
            changeTypeBtn.setText(getString(R.string.change_outlay_property));
        } else if (billType == TradeRecord.TradeType.OUTLAY) {
            markLayout.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            categories = Category.getExpenseCategories();
            moneyText.setTextColor(getResources().getColor(R.color.text_color_outlay_red));
            if (cardType == BankCard.CardType.DEPOSIT_CARD) changeTypeBtn.setText(getString(R.string.change_income_property));
            else
                changeTypeBtn.setText(getString(R.string.change_repay_property));
        }
        long time = billSetting.getTime();
        contentText.setText(billSetting.getContent());
        // `dateString` is shown for unmarked bills. Marked bills show the category name plus
        // `timeString`, e.g. "<name>/14:05:09".
        String dateString = new SimpleDateFormat("MM.dd HH:mm:ss", Locale.CHINA).format(time);
        String timeString = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(time);
        typeText.setText(typeLabel(billType, cardType));

        // A credit-card repayment is always pinned to category 0, and that choice is written back
        // into the bill's description.
        if (cardType == BankCard.CardType.CREDIT_CARD && billType == TradeRecord.TradeType.INCOME) {
            dateText.setText(dateString);
            categoryImage.setImageResource(categories[0].getIconResId());
            billSetting.setDescription("0");
            currentCategory = categories[0].getName();
        } else {
            categoryIndex = billSetting.getDescription();
            int lastindex = categories.length - 1;
            // A null description, which `onClickConfirmBtn` produces, becomes the last index. For
            // example, 8 categories gives "7", meaning unmarked.
            if (categoryIndex == null) {
                categoryIndex = String.valueOf(lastindex);
                billSetting.setDescription(categoryIndex);
                markText.setText("");
            }

            if (categoryIndex.equals(String.valueOf(categories.length - 1))) {
                dateText.setText(dateString);
                categoryImage.setImageResource(categories[categories.length - 1].getIconResId());
                markText.setText("");
            } else {
                int index = Integer.parseInt(categoryIndex);
                dateText.setText(categories[index].getName() + "/" + timeString);
                // The mark text is filled only where the mark row is visible: deposit cards, or
                // credit-card outlays.
                if (cardType == BankCard.CardType.DEPOSIT_CARD || (cardType == BankCard.CardType.CREDIT_CARD && billType == TradeRecord.TradeType.OUTLAY)) {
                    markText.setText(categories[index].getName());
                }
                categoryImage.setImageResource(categories[index].getIconResId());
            }
            // Recomputed on every refresh, so `finish` compares against the latest choice,
            // including the reset after a type flip.
            currentCategory = categories[Integer.valueOf(categoryIndex)].getName();
        }
        moneyText.setText(moneyFormat.format(billSetting.getMoney()));
    }

    /**
     * Both extras must be present; `cardType` is cached because most view decisions branch on it.
     */
    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        cardModel = (BankCard) bundle.getSerializable(CARD_MODEL_KEY);
        billSetting = (TradeRecord) bundle.getSerializable(BILL_SETTING_KEY);
        cardType = cardModel.getCardType();
    }

    /**
     * Packs the card and the bill under the same keys that `readIntentData` reads back.
     */
    public static void start(Context context, BankCard card, TradeRecord billSetting) {
        Intent intent = new Intent(context, BillSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CARD_MODEL_KEY, card);
        bundle.putSerializable(BILL_SETTING_KEY, billSetting);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Only the back button is used; the more menu is hidden, which is why `onMenuItemClick` does
     * nothing.
     */
    private void initTitleBar() {
        TitleBarLayout titleBarLayout = findViewById(R.id.bank_title_layout);
        titleBarLayout.setBackVisible(true);
        titleBarLayout.setTitle(getString(R.string.SMS_trading_details_title));
        titleBarLayout.setTitleBarCallback(this);
        titleBarLayout.setMoreVisible(false);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMenuItemClick(int index) {
    }

    @Override
    public void onClick(View v) {
        // Each of the three tappable views opens its own dialog.
        switch (v.getId()) {
            case R.id.mark_setting_layout:
                showPropertyDialog();
                break;
            case R.id.bill_delect_btn:
                showDeleteDialog();
                break;
            case R.id.bill_trade_type_change:
                showChangeTypeDialog();
                break;
        }
    }

    @Override
    public void onClickCancelBtn(View cancel) {
        dialog.dismiss();
    }

    @Override
    public void onClickConfirmBtn(View confirm) {
        // Clearing the description makes `refreshView` fall back to the unmarked index of the new
        // type's category set.
        billSetting.setTradeType(newBillType);
        billSetting.setDescription(null);
        dialog.dismiss();
        changeTypeBtn.setText(getString(R.string.change_btn_txt, typeLabel(billType, cardType)));
        refreshView();
    }

    /**
     * INCOME reads as income on deposit cards and as repayment on other cards; OUTLAY always reads
     * as outlay.
     */
    private String typeLabel(TradeRecord.TradeType type, BankCard.CardType cardType) {
        String label = "";
        switch (type) {
            case INCOME:
                label = cardType == BankCard.CardType.DEPOSIT_CARD ? getResources().getString(R.string
                        .income) : getResources().getString(R.string.repayment);
                break;
            case OUTLAY:
                label = getResources().getString(R.string.outlay);
                break;
        }
        return label;
    }

    /**
     * Category names before and after editing; `finish` compares them to decide whether to log an
     * event.
     */
    String originalCategory = "";
    String currentCategory = "";

    @Override
    public void finish() {
        // Runs on every exit, including plain back, so the bill is saved whether or not it
        // changed.
        BillDao.getInstance(this).updateBill(billSetting);
        // The card's balance is rebuilt from its bills, so a flipped or deleted bill shows there.
        cardManager.updateCard(CreditCardSummary.refreshModel(this, cardModel));

        // The event is stored only when the name differs. It carries the key "value", the new
        // category name, and the current time in milliseconds as text.
        if (!originalCategory.equals(currentCategory)) {
            StatisticModel model = new StatisticModel("set_bill_category");
            model.setKeys("value");
            model.setValues(currentCategory);
            model.setTime(System.currentTimeMillis() + "");
            StatisticDao.getInstance(this).saveEvent(model);
        }
        super.finish();
    }
}
