/*
 * Collects the details of one new bank card (a credit card or a deposit account) and stores it
 * through CardDao. initData fills a BankCard with defaults, and initViews shows those defaults.
 * The user then picks a bank, a repayment day and a statement day in child activities, and
 * onActivityResult writes what they return back into the card and the screen. On save,
 * validateInput checks the fields, saveCard copies the form into the card and refuses a bank and
 * tail number that are already stored, and the new card goes back to the caller. Page views and
 * the average of non-default credit lines are saved as statistic events.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.dialog.OptionsDialog;
import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BankCard.CardType;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.model.BankServiceModel;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class AddBankCardActivity extends Activity implements
        View.OnClickListener, TitleBarLayout.TitleBarCallback {

    /**
     * Intent extra key under which finishWithResult returns the saved BankCard to the caller.
     */
    public static final String EXTRA_CARD_MODEL = "cardModel";

    /**
     * Request codes let onActivityResult tell which child activity (repayment day, statement day
     * or bank list) is returning.
     */
    private static final int REPAYMENT_DATE_REQUEST = 80;
    private static final int STATEMENT_DATE_REQUEST = 81;
    private static final int BANK_CHOOSE_REQUEST = 88;

    private static final int DEFAULT_REPAYMENT_DAY = 25;
    private static final int DEFAULT_STATEMENT_DAY = 5;
    /**
     * Also used as a marker in recordAverageCreditLine: any credit line exactly equal to this
     * default is left out of the average.
     */
    private static final double DEFAULT_CREDIT_LINE = 10000;

    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    
    private CardDao cardManager;
    private BankCard card;
    /** 银行账户的初始卡类型：信用卡还是存款账户 */
    CardType initialCardType;

    TextView cardTypeTv;

    private EditText creditLineEt;
    private TextView repaymentDateTv;
    private TextView statementDateTv;
    private EditText amountEt;
    private EditText remarkEt;
    private TextView bankNameTv;
    private EditText cardNumEt;
    private LinearLayout creditCardLayout;
    private LinearLayout depositCardLayout;
    
    private String[] cardTypeNames;
    OptionsDialog cardTypeDialog;
    /**
     * Stays null until a bank is chosen; onActivityResult fills it from the chosen bank, and
     * saveCard copies it into the card.
     */
    private String bankId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.add_bank_card_layout);

        // initData must run first, because bindCardViews reads the card defaults and cardTypeNames
        // that it sets up.
        initData();
        initViews();
        
        logPageView("goto_add_bank_card");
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
     * Builds the draft card with credit-card defaults: repayment day 25, statement day 5 and a
     * 10000 credit line.
     */
    private void initData() {
        cardManager = CardDao.getInstance(this);
        card = new BankCard();
        card.setCardType(CardType.CREDIT_CARD);
        card.setRepaymentDate(DEFAULT_REPAYMENT_DAY);
        card.setStatementDate(DEFAULT_STATEMENT_DAY);
        card.setCreditLine(DEFAULT_CREDIT_LINE);
        // saveCard and validateInput branch on this field, not on the card's own type, so it
        // decides how the card is saved.
        initialCardType = card.getCardType();

        // Order matters: index 0 is the credit card and index 1 the deposit card, both for
        // cardTypeName and for the type dialog options.
        cardTypeNames = new String[] { getString(R.string.credit_card),
                getString(R.string.diposit_card) };
    }

    private void initViews() {
        initTitleBar();

        bindCardViews();
        bindHintViews();
    }

    private void initTitleBar() {
        TitleBarLayout titleBarLayout = findViewById(R.id.add_bank_card_title_layout);
        titleBarLayout.setBackVisible(true);
        titleBarLayout.setMoreVisible(false);
        titleBarLayout.setTitleBarCallback(this);

        titleBarLayout.setTitleRes(R.string.add_bank_card);
    }

    /**
     * Finds the form views, attaches this activity as click listener for the clickable rows and
     * the save button, and fills the views from the draft card.
     */
    private void bindCardViews() {
        LinearLayout cardTypeLayout = findViewById(R.id.add_bank_card_type_layout);
        cardTypeTv = findViewById(R.id.add_bank_card_type_tv);
        creditLineEt = findViewById(R.id.add_bank_card_credit_line_et);
        bankNameTv = findViewById(R.id.add_bank_card_name_tv);
        LinearLayout nameLayout = findViewById(R.id.add_bank_card_name_layout);
        cardNumEt = findViewById(R.id.add_bank_card_num_et);
        LinearLayout repaymentDateLayout = findViewById(R.id.add_bank_card_repayment_date_layout);
        repaymentDateTv = findViewById(R.id.add_bank_card_repayment_date_tv);
        LinearLayout statementDateLayout = findViewById(R.id.add_bank_card_statement_date_layout);
        statementDateTv = findViewById(R.id.add_bank_card_statement_date_tv);

        remarkEt = findViewById(R.id.add_bank_card_remark_et);

        amountEt = findViewById(R.id.add_bank_card_amount_et);
        Button saveBtn = findViewById(R.id.add_bank_card_save_btn);

        creditCardLayout = findViewById(R.id.add_bank_card_credit_card_layout);
        depositCardLayout = findViewById(R.id.add_bank_card_deposit_card_layout);
        
        cardTypeLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        repaymentDateLayout.setOnClickListener(this);
        statementDateLayout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        cardTypeTv.setText(cardTypeName(card.getCardType()));
        creditLineEt.setText(decimalFormat.format(card.getCreditLine()));
        creditLineEt.clearFocus();
        repaymentDateTv
                .setText(BankCard.formatRepaymentDay(this, card.getRepaymentDate()));
        statementDateTv
                .setText(BankCard.formatStatementDay(this, card.getStatementDate()));
        // A zero amount leaves the field empty instead of showing "0.00".
        if (card.getAmount() > 0) {
            amountEt.setText(decimalFormat.format(card.getAmount()));
            amountEt.clearFocus();
        }

        // The remark field is prefilled from the card's bank name, and saveCard writes the remark
        // text back into the bank name.
        remarkEt.setText(card.getBankName());

        // Shows the credit-line/date rows or the amount row to match the starting type.
        updateCardTypeVisibility(card.getCardType());
    }

    /**
     * The three hint rows open the glossary dialog through onClick.
     */
    private void bindHintViews() {
        LinearLayout creditLineHintLayout = findViewById(R.id.add_bank_card_credit_line_hint_iv);
        LinearLayout repaymentDateHintLayout = findViewById(R.id.add_bank_card_repayment_date_hint_iv);
        LinearLayout statementDateHintLayout = findViewById(R.id.add_bank_card_statement_date_hint_iv);

        creditLineHintLayout.setOnClickListener(this);
        repaymentDateHintLayout.setOnClickListener(this);
        statementDateHintLayout.setOnClickListener(this);
        
        creditLineHintLayout.setClickable(true);
        repaymentDateHintLayout.setClickable(true);
        statementDateHintLayout.setClickable(true);
    }

    /**
     * Maps a card type to its label from cardTypeNames; any other type gives an empty string.
     */
    private String cardTypeName(CardType type) {
        switch (type) {
        case CREDIT_CARD:
            return cardTypeNames[0];
        case DEPOSIT_CARD:
            return cardTypeNames[1];
        default:
            return "";
        }
    }

    /**
     * Shows exactly one of the two field groups; a type other than these two leaves both
     * visibilities as they were.
     */
    final void updateCardTypeVisibility(CardType type) {
        switch (type) {
        case CREDIT_CARD:
            creditCardLayout.setVisibility(View.VISIBLE);
            depositCardLayout.setVisibility(View.GONE);
            break;
        case DEPOSIT_CARD:
            creditCardLayout.setVisibility(View.GONE);
            depositCardLayout.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * The dialog and its listener are built once and reused on later taps.
     */
    private void showCardTypeDialog() {
        if (cardTypeDialog == null) {
            cardTypeDialog = new OptionsDialog(this, getString(R.string.choose_card_type), cardTypeNames);
            BankCardTypeItemClickListener listener = new BankCardTypeItemClickListener(this);
            cardTypeDialog.setOnItemClickListener(listener);
        }
        cardTypeDialog.show();
    }

    /**
     * Does nothing unless validateInput passes. It then copies the form into the card, checks for
     * a duplicate and inserts the card, showing a toast for success, failure or duplicate.
     */
    private void saveCard() {
        if (validateInput()) {
            // When the card's type differs from initialCardType, the card is enabled and its type
            // is overwritten, so the stored type always equals initialCardType.
            if (card.getCardType() != initialCardType) {
                card.setEnabled(true);
                card.setCardType(initialCardType);
            }
            // A deposit amount is optional; an empty field keeps the card's current amount.
            if (initialCardType == CardType.DEPOSIT_CARD) {
                String amountStr = amountEt.getText().toString();
                if (!TextUtils.isEmpty(amountStr)) {
                    card.setAmount(Double.valueOf(amountStr));
                }
            } else {
                // validateInput has already parsed this same text, so this parse succeeds.
                double creditLine = Double.valueOf(creditLineEt.getText().toString());
                card.setCreditLine(creditLine);
                // A new credit card starts with its whole line available, e.g. a 20000 line gives
                // a remaining balance of 20000.
                card.setRemainingBalance(creditLine);
            }
            card.setBankName(remarkEt.getText().toString());
            card.setCardNum(cardNumEt.getText().toString());
            card.setBankId(bankId);
            // The card name is the bank label shown in bankNameTv, which onActivityResult set.
            card.setCardName(bankNameTv.getText().toString());
            card.setRealCard(true);

            // Bank id plus the four-digit tail identify a card; an existing pair is refused with
            // the card_is_exist toast.
            if (!cardManager.hasCard(card.getBankId(), card.getCardNum())) {
                if (cardManager.insertCard(card)) {
                    Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    
                    // Only a credit line the user changed from the default triggers the average
                    // statistic; 0 is passed as the earlier line, so no extra value is added.
                    if (card.getCardType() == CardType.CREDIT_CARD &&
                            card.getCreditLine() != DEFAULT_CREDIT_LINE) {
                        recordAverageCreditLine(this, cardManager, 0);
                    }
                    finishWithResult();
                } else {
                    Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.card_is_exist, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void recordAverageCreditLine(Context context, CardDao cardDao,
            double earlierCreditLine) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String averageLine;
        double lineSum = 0;
        int cardCount = 0;
        for (BankCard card : cardDao.getCardsByType(CardType.CREDIT_CARD)) {
            if (card.getCreditLine() != DEFAULT_CREDIT_LINE) {
                lineSum += card.getCreditLine();
                cardCount++;
            }
        }

        // An earlier line is added as one more card only when it equals the default; any other
        // value, such as the 0 from saveCard, adds nothing.
        if (earlierCreditLine == DEFAULT_CREDIT_LINE) {
            lineSum += earlierCreditLine;
            cardCount++;
        }
        // With no qualifying card there is nothing to average, so no event is saved and a division
        // by zero is avoided.
        if (cardCount != 0) {
            averageLine = decimalFormat.format(lineSum / cardCount);
            recordEvent(context, "credit_line_avg", averageLine);
        }
    }

    /**
     * Returns RESULT_OK with the saved card and closes the screen.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_CARD_MODEL, card);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem with a toast: bank chosen,
     * card tail of exactly four characters, then the field that matches initialCardType. Returns
     * true only when every check passes.
     */
    private boolean validateInput() {
        boolean input = false;
        if (TextUtils.isEmpty(bankNameTv.getText().toString())) {
            Toast.makeText(this, R.string.please_choose_bank, Toast.LENGTH_SHORT).show();
        } else {
            String cardNumStr = cardNumEt.getText().toString();
            // Only the length is checked here, e.g. "123" and "12345" are refused.
            if (TextUtils.isEmpty(cardNumStr) || cardNumStr.length() != 4) {
                Toast.makeText(this, R.string.please_input_card_four_tail_num, Toast.LENGTH_SHORT).show();
            } else {
                if (initialCardType == CardType.CREDIT_CARD) {
                    String creditLineStr = creditLineEt.getText().toString();
                    try {
                        if (TextUtils.isEmpty(creditLineStr)) {
                            Toast.makeText(this, R.string.please_input_credit_line, Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            // Parsed only to test the format; the value is parsed again in
                            // saveCard.
                            Double.valueOf(creditLineStr);
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, R.string.please_input_valid_credit_line, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    String amountStr = amountEt.getText().toString();
                    try {
                        // An empty amount is allowed for deposit cards; only non-empty text must
                        // parse.
                        if (!TextUtils.isEmpty(amountStr)) {
                            Double.valueOf(amountStr);
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, R.string.please_input_valid_amount, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                input = true;
            }
        }
        return input;
    }

    /**
     * Filled from BankServiceDao when a bank is chosen; while it is null the glossary dialog has
     * no call option.
     */
    BankServiceModel phoneInfo = null;
    TextDialog alertDialog;
    /**
     * One TextDialog is reused, so title, content, buttons and listener are set again on every
     * call; otherwise a previous bank's call setup would stay.
     */
    private void showGlossaryDialog(String title, String firstLine, String secondLine) {
        if (alertDialog == null) {
            alertDialog = new TextDialog(this);
        }
        alertDialog.setTitle(title);
        alertDialog.setContentColor(getResources().
                getColor(R.color.text_color_black_252525));
        // No bank service info: the second text is shown with a single confirm button.
        if (phoneInfo == null) {
            alertDialog.setContent(secondLine);
            alertDialog.showCancelButton(false);
            alertDialog.setConfirmText(getString(R.string.i_known));
            alertDialog.setDialogListener(new AddBankCardDialogListener(this));
        } else {
            alertDialog.setContent(firstLine);
            alertDialog.setCancelButton(true, getString(R.string.i_known));
            alertDialog.setConfirmText(getString(R.string.call_phone));
            alertDialog.setDialogListener(new AddBankCardCallDialogListener(this));
        }
        alertDialog.show();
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
        Intent intent;
        // Sends each registered view id to its action: the type dialog, the bank list, the date
        // pickers, the glossary hints or saving.
        switch (v.getId()) {
        case R.id.add_bank_card_type_layout:
            showCardTypeDialog();
            break;
        case R.id.add_bank_card_name_layout:
            intent = new Intent(this, BankChooseActivity.class);
            startActivityForResult(intent, BANK_CHOOSE_REQUEST);
            break;
        case R.id.add_bank_card_credit_line_hint_iv:
            showGlossaryDialog(getString(R.string.what_is_the_credit_line), getString(R.string.glossary_credit_line_1),
                    getString(R.string.glossary_credit_line_2));
            break;
        case R.id.add_bank_card_repayment_date_layout:
            intent = new Intent(this, ChooseRepaymentDateActivity.class);
            // The current day is passed so the picker can start from it; the result comes back in
            // onActivityResult.
            intent.putExtra("repaymentDate",
                    card.getRepaymentDate());
            startActivityForResult(intent, REPAYMENT_DATE_REQUEST);
            break;
        case R.id.add_bank_card_repayment_date_hint_iv:
            showGlossaryDialog(getString(R.string.what_is_the_repayment_date),
                    getString(R.string.glossary_repayment_date_1),
                    getString(R.string.glossary_repayment_date_2));

            break;
        case R.id.add_bank_card_statement_date_layout:
            intent = new Intent(this, ChooseStatementDateActivity.class);
            intent.putExtra("statementDate",
                    card.getStatementDate());
            startActivityForResult(intent, STATEMENT_DATE_REQUEST);
            break;
        case R.id.add_bank_card_statement_date_hint_iv:
            showGlossaryDialog(getString(R.string.what_is_the_statement_date),
                    getString(R.string.glossary_statement_date_1),
                    getString(R.string.glossary_statement_date_2));
        
            break;
        case R.id.add_bank_card_save_btn:
            saveCard();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results with other codes are ignored, so the card keeps its
        // earlier values.
        if (requestCode == BANK_CHOOSE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                BankDetail bank = (BankDetail) data.getSerializableExtra("bankModel");
                // bankId is taken from getBankName and the label shown from getBankCode; saveCard
                // later uses both as they are.
                bankId = bank.getBankName();
                // The service info fetched here decides which form showGlossaryDialog uses.
                phoneInfo = BankServiceDao.getInstance(this).getBankService(bankId, 38);
                bankNameTv.setText(bank.getBankCode());
            }
        } else if (requestCode == REPAYMENT_DATE_REQUEST && resultCode == RESULT_OK) {
            // A missing extra gives day 0, which is stored and shown as is.
            int repaymentDate = data.getIntExtra("repaymentDate", 0);
            card.setRepaymentDate(repaymentDate);
            repaymentDateTv.setText(BankCard.formatRepaymentDay(this, repaymentDate));
        } else if (requestCode == STATEMENT_DATE_REQUEST && resultCode == RESULT_OK) {
            int statementDate = data.getIntExtra("statementDate", 0);
            card.setStatementDate(statementDate);
            statementDateTv.setText(BankCard.formatStatementDay(this, statementDate));
        }
    }

    /**
     * Saves one statistic event with the single key "value", the given value and the current time
     * in milliseconds as a string.
     */
    private static void recordEvent(Context context, String eventId, String value) {
        StatisticModel event = new StatisticModel(eventId);
        event.setKeys("value");
        event.setValues(value);
        event.setTime("" + System.currentTimeMillis());
        StatisticDao.getInstance(context).saveEvent(event);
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
