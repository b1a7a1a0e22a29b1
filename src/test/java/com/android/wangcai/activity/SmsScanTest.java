/*
 * Tests the launch path through WelcomeActivity into SmsScanActivity, with the first-run scan, the
 * no-result screen and the rescan. Messages are placed in the inbox through SmsInbox.add, each
 * with a time set back from a single now. launchWelcome waits until the device is registered and
 * every config is newer than version 1, then lets the splash delay pass and returns the intent the
 * welcome screen started. Each scan activity is built from such an intent; the main looper is
 * idled, and waitFor polls until a result button appears. Assertions then check the tip text, the
 * card rows, and what CardDao and BillDao stored.
 */
package com.android.wangcai.activity;

import static com.android.wangcai.SmsInbox.HOUR;
import static com.android.wangcai.SmsInbox.add;
import static com.android.wangcai.SmsInbox.text;
import static com.android.wangcai.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.StubServerRule;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.BankStorage;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.MatchRuleDao;
import com.android.wangcai.database.ServiceTypeDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.model.TradeRecord.TradeType;
import com.android.wangcai.sms.SmsParser;
import com.android.wangcai.util.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: the launcher, the first-run SMS scan and the rescan. */
@RunWith(RobolectricTestRunner.class)
public class SmsScanTest {
    /**
     * Both constants use card tail 1234, so in the rescan test the second message lands on the
     * card the first one created. The second carries no balance, yet the rescan expects 3421.50 −
     * 100.00 = 3321.5.
     */
    static final String ICBC_OUTLAY = "您尾号1234卡10月5日14:20网上银行支出(消费)256.00元，余额3,421.50元。【工商银行】";
    static final String ICBC_NO_BALANCE = "您尾号1234卡10月9日09:12消费100.00元。【工商银行】";
    @Rule
    public StubServerRule server = new StubServerRule();
    private Application app;
    /**
     * Taken once per test instance, so every message time in a test is an offset from the same
     * instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        SmsInbox.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunStoresAndShowsTheCardsThenLaterLaunchesOpenMain() throws Exception {
        // Of the six messages only the four transaction and statement messages count, matching the
        // four-message tip below; the code message and the one from a personal number are left
        // out.
        add("95588", ICBC_OUTLAY, now - 120 * HOUR);
        add("1065795555", "您尾号5678的招行信用卡10月06日12:30消费人民币88.50元，可用额度9,911.50元。【招商银行】", now - 96 * HOUR);
        add("95555", "您尾号5678的信用卡本期账单金额1,234.56元，最低还款123.46元，到期还款日11月25日。【招商银行】", now - 72 * HOUR);
        add("95533", "您尾号9012卡10月8日工资收入8,000.00元，余额11,421.50元。【建设银行】", now - 48 * HOUR);
        add("95588", "您的验证码为123456，请勿泄露。【工商银行】", now - 24 * HOUR);
        add("13800138000", "晚上一起吃饭吗？尾号1234卡消费100元我请", now - HOUR);

        Intent scan = launchWelcome();
        assertEquals(SmsScanActivity.class.getName(), scan.getComponent().getClassName());
        // 0 marks a first-run scan; the rescan test starts the activity with 1 through
        // SmsScanActivity.launch.
        assertEquals(0, scan.getIntExtra("scan_type", -1));
        SmsScanActivity activity = Robolectric.buildActivity(SmsScanActivity.class, scan).setup().get();
        // The main looper is idled so posted and delayed UI work can run before polling for the
        // entry button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View entry = activity.findViewById(R.id.entry_app_btn);
        waitFor(() -> entry.getVisibility() == View.VISIBLE);

        assertEquals("已入账银行短信4条", text(activity, R.id.scan_process_tip_tv));
        List<String> shown = new ArrayList<String>();
        LinearLayout cardRows = activity.findViewById(R.id.scan_cards_show_layout);
        for (int i = 0; i < cardRows.getChildCount(); i++) {
            shown.add(((TextView) cardRows.getChildAt(i)).getText().toString());
        }
        // The expected rows follow the order of each card's first message, oldest first.
        assertEquals(List.of("中国工商银行1234", "招商银行5678", "中国建设银行9012"), shown);

        CardDao cards = CardDao.getInstance(app);
        BillDao bills = BillDao.getInstance(app);
        assertEquals(3, cards.getCards(true).size());
        // findCard takes a bank id string and the card's tail number.
        BankCard icbc = cards.findCard("1", "1234");
        assertEquals(BankCard.CardType.DEPOSIT_CARD, icbc.getCardType());
        // The balance 3421.5 comes from the balance text "3,421.50", with the thousands separator
        // dropped.
        assertEquals(3421.5, icbc.getAmount(), 0.001);
        TradeRecord outlay = bills.queryBills(icbc).get(0);
        assertEquals(TradeType.OUTLAY, outlay.getTradeType());
        assertEquals(256.0, outlay.getMoney(), 0.001);
        BankCard cmb = cards.findCard("6", "5678");
        assertEquals(BankCard.CardType.CREDIT_CARD, cmb.getCardType());
        // For the credit card, the available credit in the message becomes the remaining balance,
        // and the statement message becomes a bill reminder of 1234.56.
        assertEquals(9911.5, cmb.getRemainingBalance(), 0.001);
        assertEquals(1234.56, bills.queryBillReminders(cmb).get(0).getMoney(), 0.001);
        TradeRecord income = bills.queryBills(cards.findCard("4", "9012")).get(0);
        assertEquals(TradeType.INCOME, income.getTradeType());
        assertEquals(8000.0, income.getMoney(), 0.001);

        // Once the scan is done, later launches go straight to MainActivity; with the login
        // preference set, they open LoginActivity with type 1 instead.
        entry.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launchWelcome().getComponent().getClassName());
        PreferenceStore.setLogin(app, true); // the privacy lock is on
        Intent login = launchWelcome();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", -1));
    }

    @Test
    public void noBankSmsOffersToAddACard() throws Exception {
        // The only message comes from a phone carrier, so no bill is made, and the add-card path
        // must still mark the scan as done.
        add("10086", "您本月话费消费58.00元，余额12.00元。", now - HOUR);
        SmsScanActivity activity = Robolectric.buildActivity(SmsScanActivity.class, launchWelcome()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> activity.findViewById(R.id.scan_no_res_layout).getVisibility() == View.VISIBLE);
        assertEquals("没有生成任何账单", text(activity, R.id.scan_process_tip_tv));
        activity.findViewById(R.id.free_credit_car_no_res).performClick();
        assertEquals(AddBankCardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(PreferenceStore.isScanDone(app));
    }

    @Test
    public void rescanAddsOnlyTheNewMessagesAndCountsACardFromTheNewest() throws Exception {
        add("95588", ICBC_OUTLAY, now - 72 * HOUR);
        // Parsing directly records the first message as already handled, without starting any
        // screen.
        new SmsParser(app).parse(app);
        add("95588", ICBC_NO_BALANCE, now - 2 * HOUR);
        add("95533", "您尾号9012卡10月8日工资收入8,000.00元，余额11,421.50元。【建设银行】", now - HOUR);

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        SmsScanActivity.launch(settings, 1); // the settings screen's rescan button
        Intent rescan = nextStarted(settings);
        SmsScanActivity activity = Robolectric.buildActivity(SmsScanActivity.class, rescan).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View done = activity.findViewById(R.id.re_scan_entry_app_btn);
        waitFor(() -> done.getVisibility() == View.VISIBLE);

        // Only the two messages added after the earlier parse are processed, and of their cards
        // only the one with tail 9012 is new, so the total comes to two cards.
        assertEquals("重新处理了短信2条，发现新的银行卡1张", text(activity, R.id.scan_process_tip_tv));
        assertEquals(2, CardDao.getInstance(app).getCards(true).size());
        BankCard icbc = CardDao.getInstance(app).findCard("1", "1234");
        assertEquals(2, BillDao.getInstance(app).queryBills(icbc).size());
        assertEquals(3321.5, icbc.getAmount(), 0.001);
        done.performClick();
        // The rescan's done button finishes the activity rather than opening MainActivity.
        assertTrue(activity.isFinishing());
    }

    /** The welcome screen registers the device and takes the newer configs while it shows. */
    private Intent launchWelcome() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Versions above 1 show that the server's match rules, banks, service types and bank
        // services were stored over the initial ones.
        waitFor(() -> PreferenceStore.hasDeviceId(app) && MatchRuleDao.getInstance(app).queryVersion() > 1
                && BankStorage.getInstance(app).getStoredVersion() > 1 && ServiceTypeDao.getInstance(app).getVersion() > 1
                && BankServiceDao.getInstance(app).getVersion() > 1);
        // Two seconds of idling let the welcome screen's delay pass, so it finishes and starts its
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.isFinishing());
        return nextStarted(welcome);
    }

    private static Intent nextStarted(Activity activity) {
        // Each call takes the next queued intent off the list, so two calls return different
        // intents, or null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
