/*
 * UI tests for adding a bank card, choosing its bank, picking statement and repayment days, and
 * editing card settings, all driven through Robolectric with no reachable server. Each step clicks
 * a view, takes the next started intent from the activity's shadow and builds the target activity
 * from it. returnResult then hands the callee's result back so the caller's onActivityResult runs.
 * SmsInbox.install resets the database and preferences before each test, and the server URL
 * property is set to an unreachable address and restored afterwards. Saved cards are checked both
 * on screen and directly through CardDao.
 */
package com.android.wangcai.activity;

import static com.android.wangcai.SmsInbox.pickOption;
import static com.android.wangcai.SmsInbox.text;
import static com.android.wangcai.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.adapter.BankSearchAdapter;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BankCard.CardType;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Issue 7: add a card (bank, days), choose the bank, pick days, card settings. */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {

    private Application app;
    private CardDao cards;
    /**
     * Holds the previous value of the server URL property, returned by System.setProperty and
     * possibly null, so tearDown can restore it.
     */
    private String savedUrl;

    @Before
    public void setUp() throws Exception {
        SmsInbox.install(); // fresh database and preferences
        savedUrl = System.setProperty(RequestTask.SERVER_URL_PROPERTY, ReminderSettingsTest.NO_SERVER);
        app = RuntimeEnvironment.getApplication();
        cards = CardDao.getInstance(app);
        PreferenceStore.setScanDone(app, true);
    }

    @After
    public void tearDown() {
        ReminderSettingsTest.restoreServerUrl(savedUrl);
    }

    @Test
    public void cardAddedFromStartShowsInListAndDuplicateIsRefused() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper clock by two seconds so the welcome screen's delayed work runs
        // and starts the next screen, which the following line picks up from its shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        MainActivity main = mainCtl.get();
        View addButton = main.findViewById(R.id.wait_view_layout_btn);
        // This is polled because the button only becomes visible after work posted to the main
        // looper has run.
        waitFor(() -> addButton.getVisibility() == View.VISIBLE); // empty list: "添加银行卡"
        addButton.performClick();
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, addIntent).setup().get();
        // A fresh add screen defaults to the credit card type with a preset credit line.
        assertEquals("信用卡", text(add, R.id.add_bank_card_type_tv));
        assertEquals("10000.00", text(add, R.id.add_bank_card_credit_line_et));

        add.findViewById(R.id.add_bank_card_credit_line_hint_iv).performClick(); // glossary
        Dialog glossary = ShadowDialog.getLatestDialog();
        assertEquals("什么是信用额度？", text(glossary, R.id.simple_text_dialog_title_tv));
        glossary.findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        assertFalse(glossary.isShowing());

        // chooseBank runs the chooser activity end to end and delivers its result, after which the
        // add screen shows the chosen bank's name.
        chooseBank(add, "zhaoshang");
        assertEquals("招商银行", text(add, R.id.add_bank_card_name_tv));
        add.findViewById(R.id.add_bank_card_statement_date_hint_iv).performClick();
        glossary = ShadowDialog.getLatestDialog(); // the chosen bank has a hotline: call button
        glossary.findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        // For a bank with a hotline, confirming the glossary starts a call intent instead of only
        // closing the dialog.
        Intent call = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95555", call.getDataString());
        // The helper picks option index 19 for 20 days, because options are 1-based days in a
        // 0-based list.
        pickRepaymentDaysAfterStatement(add, 20);
        assertEquals("账单日后20天", text(add, R.id.add_bank_card_repayment_date_tv));
        add.findViewById(R.id.add_bank_card_statement_date_layout).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        // The statement-day picker receives the card's current statement day, 5 on a new card, as
        // an int extra.
        assertEquals(5, pick.getIntExtra("statementDate", 0));
        Activity statement = Robolectric.buildActivity(ChooseStatementDateActivity.class, pick).setup().get();
        statement.findViewById(R.id.choose_statement_date_fixed_layout).performClick();
        // Index 9 is the tenth entry, day 10, as the label checked after the result returns
        // confirms.
        pickOption(9); // "10日"
        statement.findViewById(R.id.choose_statement_date_save_btn).performClick();
        returnResult(add, pick, statement);
        assertEquals("10日", text(add, R.id.add_bank_card_statement_date_tv));

        setText(add, R.id.add_bank_card_num_et, "1234");
        setText(add, R.id.add_bank_card_credit_line_et, "20000");
        setText(add, R.id.add_bank_card_remark_et, "工资卡");
        add.findViewById(R.id.add_bank_card_save_btn).performClick();
        // A successful save shows a toast, finishes the screen and returns the card under the
        // cardModel extra.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        BankCard returned = (BankCard) shadowOf(add).getResultIntent().getSerializableExtra("cardModel");
        assertEquals("1234", returned.getCardNum());

        // The bank chosen above is stored under bank id "6", and the card is looked up by bank id
        // plus card number.
        BankCard stored = cards.findCard("6", "1234");
        assertEquals(CardType.CREDIT_CARD, stored.getCardType());
        assertEquals("招商银行", stored.getCardName());
        // "20 days after the statement day" is stored as -20, while a positive value is a fixed
        // day of the month.
        assertEquals(-20, stored.getRepaymentDate());
        assertEquals(10, stored.getStatementDate());
        assertEquals(20000, stored.getCreditLine(), 0.001);
        // A new credit card's remaining balance starts equal to its credit line: 20000.
        assertEquals(20000, stored.getRemainingBalance(), 0.001);
        // The remark typed above is read back through getBankName, while the bank's display name
        // comes from getCardName.
        assertEquals("工资卡", stored.getBankName());

        // Cycling the controller through stop and restart makes MainActivity load its list again
        // on resume, which the waitFor below polls for.
        mainCtl.pause().stop().restart().start().resume(); // back on the card list
        ListView list = (ListView) main.findViewById(R.id.bank_layout_listview);
        // The trend chart at 0, the single card at 1 and the add-card footer at 2 account for
        // three of the four rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(1, null, list); // 0 is the trend chart
        assertEquals("招商银行1234", text(row, R.id.bank_card_item_title_tv));
        assertEquals("信用卡", text(row, R.id.bank_card_item_card_type_tv));
        assertEquals("工资卡", text(row, R.id.bank_card_item_card_remark_tv));
        // The total is shown as a plain double string, "20000.0", not with two decimals.
        assertEquals("20000.0", text(row, R.id.bank_card_item_total_income_tv));

        // Position and id 2 are the footer row that follows the single card.
        list.performItemClick(null, 2, 2); // the add-card footer
        add = Robolectric.buildActivity(AddBankCardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A query in characters reaches the same bank that the pinyin query chose.
        chooseBank(add, "招商");
        setText(add, R.id.add_bank_card_num_et, "1234");
        add.findViewById(R.id.add_bank_card_save_btn).performClick();
        // The same bank id and card number are refused: the screen stays open and the table still
        // holds one card.
        assertEquals("该银行卡已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, cards.getCards(true).size());
    }

    @Test
    public void bankChooserSearchesByNameOrPinyinAndReturnsTheBank() throws Exception {
        BankChooseActivity chooser = openChooser();
        ListView list = (ListView) chooser.findViewById(R.id.bank_choose_listview);
        assertEquals(13 + 2, list.getCount()); // seeded banks + invisible header and footer
        AutoCompleteTextView search = (AutoCompleteTextView) chooser.findViewById(R.id.bank_choose_auto_complete_tv);
        // Search matches pinyin regardless of case as well as Chinese names. The names collected
        // are the values of getBankCode.
        assertEquals(List.of("招商银行"), search(search, "ZhaoShang"));
        assertEquals(List.of("中信银行"), search(search, "中信"));
        // A pinyin prefix shared by several names returns six banks, and a query that matches
        // nothing returns an empty list.
        assertEquals(6, search(search, "zhongguo").size());
        assertEquals(List.of(), search(search, "xyz"));

        // Position 1 is the first bank, right after the invisible header at 0.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        BankDetail bank = (BankDetail) shadowOf(chooser).getResultIntent().getSerializableExtra("bankModel");
        // In BankDetail, the display name comes from getBankCode and the id "1" comes from
        // getBankName.
        assertEquals("中国工商银行", bank.getBankCode());
        assertEquals("1", bank.getBankName());
    }

    @Test
    public void dayPickersKeepTheCurrentDayAndReturnTheNewPick() {
        // N days after the statement day is stored negative; saving unchanged keeps it.
        ChooseRepaymentDateActivity repayment = repaymentPicker(-20);
        // A negative value selects radio 2, the days-after-statement mode, and shows its
        // magnitude, 20, as the day count.
        assertTrue(((RadioButton) repayment.findViewById(R.id.choose_repayment_date_radio_2)).isChecked());
        assertEquals("20", text(repayment, R.id.choose_repayment_date_days_tv));
        assertEquals(-20, save(repayment, R.id.choose_repayment_date_save_btn, "repaymentDate"));

        repayment = repaymentPicker(25);
        // A positive value is a fixed day, and saving it unchanged returns 25.
        assertEquals(25, save(repayment, R.id.choose_repayment_date_save_btn, "repaymentDate"));
        repayment = repaymentPicker(-3);
        // Switching to fixed-day mode and picking index 0 gives day 1, which replaces the -3.
        repayment.findViewById(R.id.choose_repayment_date_fixed_layout).performClick();
        pickOption(0);
        assertEquals("1日", text(repayment, R.id.choose_repayment_date_fixed_tv));
        assertEquals(1, save(repayment, R.id.choose_repayment_date_save_btn, "repaymentDate"));
        // Zero means no day has been chosen: save is refused with a toast and the picker stays
        // open.
        repayment = repaymentPicker(0); // nothing chosen yet: refused
        repayment.findViewById(R.id.choose_repayment_date_save_btn).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        assertFalse(repayment.isFinishing());
        repayment.findViewById(R.id.choose_repayment_date_end_of_month_layout).performClick();
        // Choosing end of month returns the BankCard.END_OF_MONTH constant rather than a day
        // number.
        assertEquals(BankCard.END_OF_MONTH, save(repayment, R.id.choose_repayment_date_save_btn, "repaymentDate"));

        Intent intent = new Intent(app, ChooseStatementDateActivity.class).putExtra("statementDate", 10);
        Activity statement = Robolectric.buildActivity(ChooseStatementDateActivity.class, intent).setup().get();
        assertEquals("10日", text(statement, R.id.choose_statement_date_fixed_tv));
        assertEquals(10, save(statement, R.id.choose_statement_date_save_btn, "statementDate"));
        // This is a fresh picker from the same intent, so the end-of-month choice starts from day
        // 10, not from the previous pick.
        statement = Robolectric.buildActivity(ChooseStatementDateActivity.class, intent).setup().get();
        statement.findViewById(R.id.choose_statement_date_end_of_month_layout).performClick();
        assertEquals(BankCard.END_OF_MONTH, save(statement, R.id.choose_statement_date_save_btn, "statementDate"));
    }

    @Test
    public void settingsChangeIsSavedAndShown() throws Exception {
        // The card is inserted directly through CardDao, skipping the add screen. Bank "6" has a
        // hotline, so the glossary dialog below offers a call.
        BankCard card = newCard("6", "5678", CardType.CREDIT_CARD);
        card.setCreditLine(20000);
        card.setRemainingBalance(20000);
        card.setRepaymentDate(25);
        card.setStatementDate(5);
        assertTrue(cards.insertCard(card));
        // No repayment or statement day is set on this card, so the days the settings screen
        // displays are what a later save stores.
        BankCard deposit = newCard("1", "9012", CardType.DEPOSIT_CARD);
        deposit.setAmount(300);
        assertTrue(cards.insertCard(deposit));

        CardSettingActivity settings = openSettings(cards.findCard("6", "5678"));
        assertEquals("20000.00", text(settings, R.id.card_setting_credit_line_et));
        settings.findViewById(R.id.card_setting_repayment_date_hint_iv).performClick();
        Dialog glossary = ShadowDialog.getLatestDialog(); // the bank has a hotline: call button
        assertEquals("什么是还款日？", text(glossary, R.id.simple_text_dialog_title_tv));
        glossary.findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95555", call.getDataString());

        setText(settings, R.id.card_setting_credit_line_et, "30000");
        setText(settings, R.id.card_setting_remark_et, "备用卡");
        pickRepaymentDaysAfterStatement(settings, 18);
        assertEquals("账单日后18天", text(settings, R.id.card_setting_repayment_date_tv));
        settings.findViewById(R.id.card_setting_save_btn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        BankCard saved = cards.findCard("6", "5678");
        assertEquals(30000, saved.getCreditLine(), 0.001);
        assertEquals(30000, saved.getRemainingBalance(), 0.001); // recomputed: no bills yet
        assertEquals(-18, saved.getRepaymentDate());
        assertEquals("备用卡", saved.getBankName());

        // A deposit card switched to credit keeps the days the screen shows (25日 / 5日).
        settings = openSettings(cards.findCard("1", "9012"));
        assertEquals("25日", text(settings, R.id.card_setting_repayment_date_tv));
        // Type option 0 is the credit card type. Choosing it shows the credit-card block, where
        // the credit line can then be typed.
        settings.findViewById(R.id.card_setting_type_layout).performClick();
        pickOption(0);
        assertEquals("信用卡", text(settings, R.id.card_setting_type_tv));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.card_setting_credit_card_layout).getVisibility());
        setText(settings, R.id.card_setting_credit_line_et, "5000");
        settings.findViewById(R.id.card_setting_save_btn).performClick();
        saved = cards.findCard("1", "9012");
        assertEquals(CardType.CREDIT_CARD, saved.getCardType());
        // The stored days are the ones the screen showed, even though the card never had them set.
        assertEquals(25, saved.getRepaymentDate());
        assertEquals(5, saved.getStatementDate());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.bank_layout_listview);
        // Now there are five rows, with the two cards at positions 1 and 2. Their order is not
        // relied on, which is why the checks below use contains.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        List<String> remarks = new ArrayList<>();
        // Each entry joins title, type and total with "|", so one string check covers all three
        // fields of a row.
        for (int i = 1; i <= 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            remarks.add(text(row, R.id.bank_card_item_title_tv) + "|" + text(row, R.id.bank_card_item_card_type_tv)
                    + "|" + text(row, R.id.bank_card_item_total_income_tv));
        }
        assertTrue(remarks.toString(), remarks.contains("招商银行5678|信用卡|30000.0"));
        assertTrue(remarks.toString(), remarks.contains("中国工商银行9012|信用卡|5000.0"));
    }

    // ---- helpers ----

    private BankChooseActivity openChooser() throws Exception {
        // Built without an intent, because only the chooser that this screen opens is needed.
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        add.findViewById(R.id.add_bank_card_name_layout).performClick();
        BankChooseActivity chooser = Robolectric.buildActivity(BankChooseActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.bank_choose_listview);
        // Waits until both the list adapter and the chooser's searchView field are set, which
        // happens only after the main looper has run.
        waitFor(() -> list.getAdapter() != null && chooser.searchView != null);
        return chooser;
    }

    /** Opens the bank chooser from the add screen, searches, picks the only hit and returns. */
    private void chooseBank(AddBankCardActivity add, String query) throws Exception {
        add.findViewById(R.id.add_bank_card_name_layout).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        BankChooseActivity chooser = Robolectric.buildActivity(BankChooseActivity.class, intent).setup().get();
        waitFor(() -> chooser.searchView != null);
        // Requiring exactly one hit guarantees that position 0, clicked next, is the intended
        // bank.
        assertEquals(1, search(chooser.searchView, query).size());
        // Calls the suggestion listener directly with position 0, as tapping the single suggestion
        // would.
        chooser.searchView.getOnItemClickListener().onItemClick(null, null, 0, 0);
        returnResult(add, intent, chooser);
    }

    /**
     * Filtering delivers its result through the main looper. The completion listener flips done,
     * waitFor drains the looper until that happens, and getFilteredList then holds the matches.
     */
    private List<String> search(AutoCompleteTextView search, String query) throws Exception {
        BankSearchAdapter adapter = (BankSearchAdapter) search.getAdapter();
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(query, count -> done.set(true));
        waitFor(done::get);
        List<String> names = new ArrayList<>();
        for (BankDetail bank : adapter.getFilteredList()) {
            names.add(bank.getBankCode());
        }
        return names;
    }

    private void pickRepaymentDaysAfterStatement(Activity caller, int days) {
        // The same repayment picker serves both the add screen and the settings screen; only the
        // layout that opens it differs.
        int layout = caller instanceof AddBankCardActivity ? R.id.add_bank_card_repayment_date_layout
                : R.id.card_setting_repayment_date_layout;
        caller.findViewById(layout).performClick();
        Intent pick = shadowOf(caller).getNextStartedActivity();
        Activity repayment = Robolectric.buildActivity(ChooseRepaymentDateActivity.class, pick).setup().get();
        repayment.findViewById(R.id.choose_repayment_date_late_layout).performClick();
        // Days are listed from 1 in a 0-based list, so N days after the statement is index N-1.
        pickOption(days - 1);
        repayment.findViewById(R.id.choose_repayment_date_save_btn).performClick();
        returnResult(caller, pick, repayment);
    }

    private ChooseRepaymentDateActivity repaymentPicker(int date) {
        Intent intent = new Intent(app, ChooseRepaymentDateActivity.class).putExtra("repaymentDate", date);
        return Robolectric.buildActivity(ChooseRepaymentDateActivity.class, intent).setup().get();
    }

    private CardSettingActivity openSettings(BankCard card) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardSettingActivity.start(host, card);
        return Robolectric.buildActivity(CardSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks save, requires the picker to finish with RESULT_OK, and returns the int extra under
     * key, or 0 if it is absent.
     */
    private static int save(Activity picker, int saveId, String key) {
        picker.findViewById(saveId).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getIntExtra(key, 0);
    }

    /**
     * Requires the callee to have finished, then feeds its result code and intent into the
     * caller's onActivityResult under the original request intent.
     */
    private static void returnResult(Activity caller, Intent request, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /**
     * Only the bank, number, type and real-card flag are set, so each test adds the balances and
     * days it needs.
     */
    private static BankCard newCard(String bankId, String num, CardType type) {
        BankCard card = new BankCard();
        card.setBankId(bankId);
        card.setCardNum(num);
        card.setCardType(type);
        card.setRealCard(true);
        return card;
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
