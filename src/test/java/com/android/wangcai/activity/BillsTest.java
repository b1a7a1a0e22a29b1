/*
 * Tests a card's bills: the expandable timeline by period, the month list and period detail,
 * editing, flipping and deleting a bill, adding one by hand, booking uncertain SMS bills, and the
 * expenditure trends. Each test inserts cards through CardDao and bills through BillDao, with
 * fixed ids and times relative to now. It then drives the screens from the welcome screen or a
 * directly built activity, following each started intent with next. Balances start at 10000 and
 * are checked after each change. waitFor and idle drain the main looper wherever screens load or
 * animate.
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.adapter.BillExpandableAdapter;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BankCard.CardType;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.model.TradeRecord.TradeType;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.TitleBarLayout;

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
import java.util.Arrays;
import java.util.Calendar;

/** Issue 6: a card's bills, month list and period detail, edit and add a bill, uncertain SMS, trends. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured once per test instance; every bill time and every expected month or year label is
     * derived from it.
     */
    private final Calendar now = Calendar.getInstance();
    private BillDao billDao;
    private CardDao cardDao;

    @Before
    public void setUp() throws Exception {
        SmsInbox.install(); // fresh database and preferences
        PreferenceStore.setScanDone(app, true);
        billDao = BillDao.getInstance(app);
        cardDao = CardDao.getInstance(app);
    }

    /** Job 1: the timeline by period; groups open and close, a bill opens its settings, the menu. */
    @Test
    public void cardTimelineOpensClosesAndLeadsToBillAndMenus() throws Exception {
        // Bill 101 is the newest and carries the mark "0", which its row shows as a category
        // label.
        BankCard card = addCard("1", "1234", CardType.DEPOSIT_CARD);
        save(bill(101, card, recent(1), TradeType.OUTLAY, 100, "0"),
                bill(102, card, recent(2), TradeType.INCOME, 50, null),
                bill(103, card, monthsAgo(2), TradeType.OUTLAY, 30, null));
        ActivityController<BillActivity> ctl = openBills(startApp(), 1);
        BillActivity bills = ctl.get();
        ExpandableListView list = (ExpandableListView) bills.findViewById(R.id.listView);
        BillExpandableAdapter adapter = (BillExpandableAdapter) list.getExpandableListAdapter();
        // Group 0 is the year header and group 1 is the current month.
        assertEquals(now.get(Calendar.YEAR) + "年", text(adapter.getGroupView(0, false, null, list), R.id.bill_year_tv));
        assertTrue(list.isGroupExpanded(1)); // this month opens on start, newest bill first
        // This month holds bills 101 and 102; bill 103, two months back, falls in another group.
        assertEquals(2, adapter.getChildrenCount(1));
        View row = adapter.getChildView(1, 0, false, null, list);
        assertEquals("餐饮", text(row, R.id.bill_day_layout_type_tv));
        assertEquals("100.00", text(row, R.id.bill_day_layout_money_tv));
        boolean emptyMonth = false;
        // Looks for a later group whose getMonth has a positive day and whose first child has real
        // type 1, the placeholder row named in the assertion message.
        for (int g = 2; g < adapter.getGroupCount(); g++) {
            emptyMonth |= adapter.getMonth(g).getDay() > 0 && adapter.getRealChildType(g, 0) == 1;
        }
        assertTrue("the month without bills has its placeholder row", emptyMonth);

        clickGroup(list, 0); // the year header does not open
        idle();
        assertFalse(list.isGroupExpanded(0));
        clickGroup(list, 1); // the animation row stands in for the bills while it plays
        assertTrue(list.isGroupExpanded(1));
        // While the collapse animates, the group still counts as expanded with a single animation
        // child; after idling it is closed.
        assertEquals(1, adapter.getChildrenCount(1));
        idle();
        assertFalse(list.isGroupExpanded(1));
        clickGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        assertEquals(1, adapter.getChildrenCount(1));
        idle();
        // On reopening, the two bills appear only once the animation has run.
        assertEquals(2, adapter.getChildrenCount(1));

        // Child 1 of group 1 is bill 102. Its flat position counts the year header and the group
        // rows above it.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        list.performItemClick(null, flat, 1);
        Intent setting = next(bills, BillSettingActivity.class);
        assertEquals(102, ((TradeRecord) setting.getSerializableExtra("bill_setting")).getId());
        // Menu index 3 adds a bill for this card, index 1 opens the card's consume trend and index
        // 0 opens card settings.
        menu(bills, R.id.bill_title_layout, 3);
        assertEquals("1234", ((BankCard) next(bills, AddBillActivity.class).getSerializableExtra("cardModel")).getCardNum());
        menu(bills, R.id.bill_title_layout, 1);
        next(bills, CardMothConsumeTrendActivity.class);
        menu(bills, R.id.bill_title_layout, 0);
        next(bills, CardSettingActivity.class);
    }

    /** Job 1: a deposit card's bills screen keeps its income block and categories while a credit card's is open. */
    @Test
    public void twoBillsScreensKeepTheirOwnCardType() throws Exception {
        // A deposit card's bills screen is opened first, then a credit card's. The first screen is
        // checked afterwards, so it must not take on the second card's type.
        BankCard deposit = addCard("1", "1234", CardType.DEPOSIT_CARD);
        BankCard credit = addCard("6", "5678", CardType.CREDIT_CARD);
        save(bill(111, deposit, recent(1), TradeType.INCOME, 50, null),
                bill(112, credit, recent(2), TradeType.INCOME, 30, null));
        MainActivity main = startApp();
        ListView cards = (ListView) main.findViewById(R.id.bank_layout_listview);
        // The home list order of the two cards is not fixed, so the deposit card's row is found by
        // its number. 3 - row is then the other card's row.
        int row = ((BankCard) cards.getItemAtPosition(1)).getCardNum().equals("1234") ? 1 : 2;
        BillActivity first = openBills(main, row).get();
        openBills(main, 3 - row);
        ExpandableListView list = (ExpandableListView) first.findViewById(R.id.listView);
        BillExpandableAdapter adapter = (BillExpandableAdapter) list.getExpandableListAdapter();
        // Group 1 of the deposit card's screen still shows the income block after the credit
        // card's screen has opened.
        assertEquals(View.VISIBLE, adapter.getGroupView(1, true, null, list).findViewById(R.id.deposit_card_layout).getVisibility());
        // Bill 111 has no mark, so its row shows the fallback category label of the deposit card's
        // set.
        assertEquals("其他", text(adapter.getChildView(1, 0, false, null, list), R.id.bill_day_layout_type_tv));
    }

    /** Job 2: the card screen, its month list (year rows marked) and one period's bills. */
    @Test
    public void cardScreenListsMonthsAndPeriodDetail() throws Exception {
        BankCard card = addCard("1", "1234", CardType.DEPOSIT_CARD);
        save(bill(201, card, recent(1), TradeType.OUTLAY, 20, null),
                bill(202, card, monthsAgo(2), TradeType.INCOME, 30, null));
        // Built directly, without the welcome path, and then waits for its list to load.
        BankCardActivity cards = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        ListView cardList = (ListView) cards.findViewById(R.id.bank_layout_listview);
        waitFor(() -> cardList.getAdapter() != null);
        cardList.performItemClick(null, 1, 1);
        CardBillActivity months = Robolectric.buildActivity(CardBillActivity.class,
                next(cards, CardBillActivity.class)).setup().get();
        ListView monthList = (ListView) months.findViewById(R.id.card_bill_listview);
        waitFor(() -> monthList.getAdapter() != null);
        ListAdapter adapter = monthList.getAdapter();
        assertFalse(adapter.isEnabled(0)); // the year row is a header
        assertEquals(now.get(Calendar.YEAR) + "年", text(adapter.getView(0, null, monthList), R.id.bill_year_tv));
        View row = adapter.getView(1, null, monthList);
        assertEquals((now.get(Calendar.MONTH) + 1) + "月", text(row, R.id.bill_month_layout_title_tv));
        // The current month row shows only this month's outlay of 20.00; the income two months
        // back lands in another row.
        assertEquals("20.00", text(row, R.id.bill_month_layout_outlay_tv));

        monthList.performItemClick(null, 1, 1);
        Intent detailIntent = next(months, BillDetailActivity.class);
        // The expected start_time is midnight on the first of the current month, with milliseconds
        // cleared, since a Calendar clone keeps the current millis.
        Calendar first = (Calendar) now.clone();
        first.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1, 0, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        assertEquals(first.getTimeInMillis(), detailIntent.getLongExtra("start_time", 0));
        BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, detailIntent).setup().get();
        ListView billList = (ListView) detail.findViewById(R.id.card_bill_listview);
        waitFor(() -> billList.getAdapter() != null);
        // Only bill 201 falls in this period.
        assertEquals(1, billList.getAdapter().getCount());
        billList.performItemClick(null, 0, 0);
        assertEquals(201, ((TradeRecord) next(detail, BillSettingActivity.class).getSerializableExtra("bill_setting")).getId());
        ((TitleBarLayout) detail.findViewById(R.id.bank_title_layout)).getChildAt(3).performClick(); // "+"
        // The add screen receives the period's 1-based month as an int extra.
        assertEquals(now.get(Calendar.MONTH) + 1, next(detail, AddBillActivity.class).getIntExtra("month", 0));
    }

    /** Job 3: mark a bill, flip it to a repayment, delete another; the card's balance follows. */
    @Test
    public void billIsMarkedFlippedAndDeletedAndCardFollows() throws Exception {
        // A credit card starting at 10000 with two outlays: 100 (bill 301, newer) and 40 (bill
        // 302).
        BankCard card = addCard("6", "5678", CardType.CREDIT_CARD);
        save(bill(301, card, recent(1), TradeType.OUTLAY, 100, null),
                bill(302, card, recent(2), TradeType.OUTLAY, 40, null));
        ActivityController<BillActivity> ctl = openBills(startApp(), 1);
        // Child 0 of group 1 is the newest bill, 301.
        BillSettingActivity setting = openSetting(ctl.get(), 0);
        assertEquals("支出", text(setting, R.id.trade_type_layout_type_tv));
        setting.findViewById(R.id.mark_setting_layout).performClick();
        Dialog grid = ShadowDialog.getLatestDialog();
        ((AbsListView) grid.findViewById(R.id.gridView_dialog)).performItemClick(null, 1, 1);
        assertFalse(grid.isShowing());
        assertEquals("食品", text(setting, R.id.bill_setting_detail_mark));
        // The flip asks for confirmation with the new mark in its text, and confirming turns the
        // outlay into a repayment.
        setting.findViewById(R.id.bill_trade_type_change).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm, R.id.simple_text_dialog_content_tv).contains("食品"));
        confirm.findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        assertEquals("还款", text(setting, R.id.trade_type_layout_type_tv));
        // Leaving through back is the point where the change is checked as persisted.
        setting.onBackClick();
        // queryBills lists oldest first, so the newer bill, 301, is at index 1.
        TradeRecord flipped = billDao.queryBills(card).get(1);
        assertEquals(301, flipped.getId());
        assertEquals(TradeType.INCOME, flipped.getTradeType());
        // The balance is recomputed from the bills: 10000, minus the 40 outlay, plus the 100 now
        // counted as a repayment, gives 10060.
        assertEquals(10000 + 100 - 40, cardDao.findCard("6", "5678").getRemainingBalance(), 0.001);

        ctl.pause().stop().restart().start().resume();
        // Waits until the restarted screen has reloaded and shows bill 301 as income at child 0.
        waitFor(() -> ((BillExpandableAdapter) ((ExpandableListView) ctl.get().findViewById(R.id.listView))
                .getExpandableListAdapter()).getBill(1, 0).getTradeType() == TradeType.INCOME);
        // After the flip, child 1 of group 1 is bill 302.
        setting = openSetting(ctl.get(), 1);
        setting.findViewById(R.id.bill_delect_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_text_dialog_cancel_btn).performClick();
        assertEquals(2, billDao.countBills(card)); // cancelled: kept
        setting.findViewById(R.id.bill_delect_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(1, billDao.countBills(card));
        // With 302 deleted, only the 100 repayment remains: 10000 + 100 = 10100.
        assertEquals(10000 + 100, cardDao.findCard("6", "5678").getRemainingBalance(), 0.001);
    }

    /** Job 4: add a bill by hand; an empty amount is refused; the card's balance follows. */
    @Test
    public void billAddedByHandAfterEmptyAmountIsRefused() throws Exception {
        BankCard card = addCard("6", "5678", CardType.CREDIT_CARD);
        save(bill(401, card, recent(1), TradeType.OUTLAY, 100, null));
        BillActivity bills = openBills(startApp(), 1).get();
        menu(bills, R.id.bill_title_layout, 3);
        AddBillActivity add = Robolectric.buildActivity(AddBillActivity.class,
                next(bills, AddBillActivity.class)).setup().get();
        // Saving with nothing chosen is refused, and the missing month is reported first.
        add.findViewById(R.id.add_bill_save_btn).performClick();
        assertEquals("请选择消费月", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.add_bill_month_layout).performClick();
        // Month options are 0-based, so Calendar.MONTH is the current month's index, and a day's
        // index is the day minus 1.
        pickOption(now.get(Calendar.MONTH));
        assertEquals((now.get(Calendar.MONTH) + 1) + "月", text(add, R.id.add_bill_month_tv));
        add.findViewById(R.id.add_bill_day_layout).performClick();
        pickOption(now.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + "日", text(add, R.id.add_bill_day_tv));
        add.findViewById(R.id.add_bill_trade_type_layout).performClick();
        // Trade-type option 1 is outlay.
        pickOption(1);
        assertEquals("支出", text(add, R.id.add_bill_trade_type_tv));
        add.findViewById(R.id.add_bill_trade_category_layout).performClick();
        ((AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView_dialog)).performItemClick(null, 0, 0);
        assertEquals("餐饮", text(add, R.id.add_bill_trade_category_tv));
        add.findViewById(R.id.add_bill_save_btn).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.add_bill_money_et)).setText("12.5");
        add.findViewById(R.id.add_bill_save_btn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        TradeRecord added = billDao.queryBills(card).get(0); // today 00:00, before the other
        assertEquals(12.5, added.getMoney(), 0.001);
        assertEquals(TradeType.OUTLAY, added.getTradeType());
        // The category at grid index 0 is stored as the description "0".
        assertEquals("0", added.getDescription());
        // 10000 - 100 - 12.5 = 9887.5.
        assertEquals(10000 - 100 - 12.5, cardDao.findCard("6", "5678").getRemainingBalance(), 0.001);
    }

    /** Job 5: uncertain SMS are listed, one is booked (after refusals), one ignored; "add a card". */
    @Test
    public void uncertainSmsBookedToCardOrIgnored() throws Exception {
        BankCard card = addCard("6", "5678", CardType.CREDIT_CARD);
        // Bills with no trade type and processable false are the uncertain ones; 502 gets the text
        // shown on the booking screen.
        TradeRecord sms = bill(502, card, recent(3), null, 0, null);
        sms.setProcessable(false);
        sms.setContent("尾号5678消费88元");
        TradeRecord other = bill(503, card, recent(4), null, 0, null);
        other.setProcessable(false);
        // Bill 501 is an ordinary outlay of 10, so the card's balance before booking is 9990.
        save(bill(501, card, recent(1), TradeType.OUTLAY, 10, null), sms, other);
        MainActivity main = startApp();
        menu(main, R.id.home_page_title_layout, 0);
        ActivityController<UncertainBillActivity> ctl = Robolectric.buildActivity(UncertainBillActivity.class,
                next(main, UncertainBillActivity.class)).setup();
        ListView list = (ListView) ctl.get().findViewById(R.id.uncertain_bill_listview);
        // Only the two uncertain bills, 502 and 503, are listed, and position 0 is 502, as the
        // content check below shows.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        EnterAccountActivity enter = Robolectric.buildActivity(EnterAccountActivity.class,
                next(ctl.get(), EnterAccountActivity.class)).setup().get();
        assertEquals("尾号5678消费88元", text(enter, R.id.enter_account_content_tv));
        enter.findViewById(R.id.enter_account_card_layout).performClick();
        pickOption(0); // "添加新的银行卡"
        // The add-new-card option starts an activity for a result with request code 77 and leaves
        // no card chosen.
        assertEquals(77, shadowOf(enter).getNextStartedActivityForResult().requestCode);
        // Validation checks the amount first and the trade type after it.
        enter.findViewById(R.id.enter_account_btn).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) enter.findViewById(R.id.enter_account_money_et)).setText("88");
        enter.findViewById(R.id.enter_account_btn).performClick();
        assertEquals("请选择收支属性", ShadowToast.getTextOfLatestToast());
        enter.findViewById(R.id.enter_account_card_layout).performClick();
        // Card option 1 is the existing card, following the add-new entry at 0.
        pickOption(1);
        assertEquals("招商银行5678", text(enter, R.id.enter_account_card_tv));
        enter.findViewById(R.id.enter_account_trade_type_layout).performClick();
        pickOption(1);
        assertEquals("支出", text(enter, R.id.enter_account_trade_type_tv));
        enter.findViewById(R.id.enter_account_btn).performClick();
        assertEquals("记账成功", ShadowToast.getTextOfLatestToast());
        TradeRecord booked = billDao.queryBills(card).get(0);
        assertEquals(502, booked.getId());
        assertEquals(TradeType.OUTLAY, booked.getTradeType());
        assertEquals(88, booked.getMoney(), 0.001);
        // 10000 - 10 - 88 = 9902.
        assertEquals(10000 - 10 - 88, cardDao.findCard("6", "5678").getRemainingBalance(), 0.001);

        ctl.pause().stop().restart().start().resume();
        // After the restart, the list holds only 503.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        EnterAccountActivity ignore = Robolectric.buildActivity(EnterAccountActivity.class,
                next(ctl.get(), EnterAccountActivity.class)).setup().get();
        ignore.findViewById(R.id.ignore_btn).performClick();
        // Ignoring asks for confirmation; once it is confirmed, no unprocessed bill remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        assertTrue(ignore.isFinishing());
        assertTrue(billDao.queryUnprocessed().isEmpty());
    }

    /** Job 6: total expenditure by month over all cards (ranges of an earlier year), a card's bars. */
    @Test
    public void totalExpenditureByMonthAndCardConsumeTrend() throws Exception {
        BankCard deposit = addCard("1", "1234", CardType.DEPOSIT_CARD);
        BankCard credit = addCard("6", "5678", CardType.CREDIT_CARD);
        Calendar lastDecember = Calendar.getInstance();
        // Noon on 15 December of last year puts bill 602 in last year's December, inside a year
        // group of its own.
        lastDecember.set(now.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 15, 12, 0, 0);
        save(bill(601, deposit, recent(1), TradeType.OUTLAY, 60, null),
                bill(602, deposit, lastDecember.getTimeInMillis(), TradeType.OUTLAY, 40, null),
                bill(603, credit, recent(2), TradeType.OUTLAY, 25, null));
        MainActivity main = startApp();
        menu(main, R.id.home_page_title_layout, 1);
        Activity total = Robolectric.buildActivity(TotalExpenditureActivity.class,
                next(main, TotalExpenditureActivity.class)).setup().get();
        ListView list = (ListView) total.findViewById(R.id.total_e_listview);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertFalse(rows.isEnabled(0));
        assertEquals(now.get(Calendar.YEAR) + "年", text(rows.getView(0, null, list), R.id.bill_year_tv));
        // This month's row sums both cards' outlays: 60 + 25 = 85.00.
        assertEquals("85.00", text(rows.getView(1, null, list), R.id.total_e_trend_item_money_tv));
        int december = -1;
        // Finds last year's header row, which is disabled and whose label starts with that year.
        // The row right after it is expected to be December.
        for (int i = 1; i < rows.getCount() - 1; i++) {
            if (!rows.isEnabled(i) && text(rows.getView(i, null, list), R.id.bill_year_tv).startsWith(
                    (now.get(Calendar.YEAR) - 1) + "")) {
                december = i + 1;
            }
        }
        View decRow = rows.getView(december, null, list);
        assertEquals("12月", text(decRow, R.id.total_e_trend_item_month_tv));
        // December's row shows the full-month range and only bill 602's 40.00.
        assertEquals("12.01-12.31", text(decRow, R.id.total_e_trend_item_range_tv));
        assertEquals("40.00", text(decRow, R.id.total_e_trend_item_money_tv));
        list.performItemClick(null, 1, 1); // a month opens its cards
        // The row view is fetched again after the click so it reflects the expanded month.
        View month = rows.getView(1, null, list);
        ListView cardRows = (ListView) month.findViewById(R.id.total_e_trend_item_card_listview);
        assertEquals(View.VISIBLE, cardRows.getVisibility());
        assertEquals(3, cardRows.getCount()); // divider header and two cards

        ListView cards = (ListView) main.findViewById(R.id.bank_layout_listview);
        // Uses the same order-independent lookup as twoBillsScreensKeepTheirOwnCardType to find
        // the deposit card.
        int row = ((BankCard) cards.getItemAtPosition(1)).getCardNum().equals("1234") ? 1 : 2;
        BillActivity bills = openBills(main, row).get();
        menu(bills, R.id.bill_title_layout, 1);
        Activity trend = Robolectric.buildActivity(CardMothConsumeTrendActivity.class,
                next(bills, CardMothConsumeTrendActivity.class)).setup().get();
        ListView bars = (ListView) trend.findViewById(R.id.moth_trends_listview);
        assertEquals(now.get(Calendar.YEAR) + "年", text(bars.getAdapter().getView(0, null, bars), R.id.bill_year_tv));
        // The deposit card's bar for this month shows only its own 60, not the credit card's 25.
        assertEquals("60.00", text(bars.getAdapter().getView(1, null, bars), R.id.moth_consume_tv));
    }

    // ---- helpers ----

    private MainActivity startApp() throws Exception {
        // Goes through the welcome screen, as a real start would, and idles two seconds so it
        // starts MainActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                next(welcome, MainActivity.class)).setup().get();
        ListView list = (ListView) main.findViewById(R.id.bank_layout_listview);
        // More than two rows means the inserted cards have loaded alongside the list's fixed rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return main;
    }

    /** Clicks the card in the home list's row and waits for the bills screen to load. */
    private ActivityController<BillActivity> openBills(MainActivity main, int row) throws Exception {
        ((ListView) main.findViewById(R.id.bank_layout_listview)).performItemClick(null, row, row);
        ActivityController<BillActivity> ctl = Robolectric.buildActivity(BillActivity.class,
                next(main, BillActivity.class)).setup();
        ExpandableListView list = (ExpandableListView) ctl.get().findViewById(R.id.listView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        idle(); // laid out
        return ctl;
    }

    private BillSettingActivity openSetting(BillActivity bills, int child) {
        ExpandableListView list = (ExpandableListView) bills.findViewById(R.id.listView);
        // Group 1 is the current month, which all these tests fill with recent bills.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child));
        list.performItemClick(null, flat, child);
        return Robolectric.buildActivity(BillSettingActivity.class,
                next(bills, BillSettingActivity.class)).setup().get();
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // Group indices must be converted to flat positions, because the year header and any
        // expanded children shift the rows.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, group);
    }

    /** Runs the main looper for a while: layout passes and the row animations' frames. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void menu(Activity activity, int barId, int index) {
        TitleBarLayout bar = (TitleBarLayout) activity.findViewById(barId);
        bar.getChildAt(3).performClick(); // the "more" button opens the menu
        // Calls onItemClick directly with the menu index instead of clicking a popup row.
        bar.onItemClick(null, null, index, index);
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when a click starts a different screen than the test expects.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private BankCard addCard(String bankId, String num, CardType type) {
        BankCard card = new BankCard();
        card.setBankId(bankId);
        card.setCardNum(num);
        card.setCardType(type);
        // Every card starts with credit line and remaining balance 10000, amount 3000, repayment
        // day 25 and statement day 5; the balance assertions build on the 10000.
        card.setCreditLine(10000);
        card.setRemainingBalance(10000);
        card.setAmount(3000);
        card.setRepaymentDate(25);
        card.setStatementDate(5);
        card.setRealCard(true);
        cardDao.insertCard(card);
        return card;
    }

    /**
     * Content is empty, the phone number fixed and processable true; type and mark may be null,
     * and amount is -1.
     */
    private static TradeRecord bill(int id, BankCard card, long time, TradeType type, double money, String mark) {
        TradeRecord bill = new TradeRecord();
        bill.setId(id);
        bill.setBankId(card.getBankId());
        bill.setCardNum(card.getCardNum());
        bill.setContent("");
        bill.setTime(time);
        bill.setPhoneNum("95555");
        bill.setProcessable(true);
        bill.setTradeType(type);
        bill.setMoney(money);
        bill.setAmount(-1);
        bill.setDescription(mark);
        return bill;
    }

    private void save(TradeRecord... bills) {
        // The varargs are wrapped in a new ArrayList for saveBills, which must report success.
        assertTrue(billDao.saveBills(new ArrayList<>(Arrays.asList(bills))));
    }

    /** Minutes ago, but never before today, so the bill stays in this month and this period. */
    private long recent(int minutes) {
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        // Example: at 00:05, recent(10) would fall at 23:55 yesterday, so max takes today 00:00:01
        // minus 10 ms instead. Smaller minutes still give later times, which keeps the bills'
        // order.
        return Math.max(today.getTimeInMillis() + 1000 - minutes, now.getTimeInMillis() - minutes * 60000L);
    }

    private long monthsAgo(int months) {
        Calendar c = (Calendar) now.clone();
        // Moving to day 15 before subtracting months keeps the date valid in every month, for
        // example when today is the 31st.
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, -months);
        return c.getTimeInMillis();
    }
}
