/*
 * Robolectric tests drive the main screen from the welcome screen onward, seed cards, bills and
 * statistic events through the DAO singletons, then check what the side menu, home tabs, card list
 * and grids show and which activities they start. Each test goes through launch(), which seeds two
 * cards and one trade only when no card exists, runs WelcomeActivity until it starts MainActivity,
 * keeps that activity's controller and waits for the card list adapter. Recorded events are read
 * back from the StatisticDao in events, and uploads land in the StubServerRule backend, which a
 * test can make unreachable and reachable again.
 */
package com.android.wangcai.activity;

import static com.android.wangcai.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.StubServerRule;
import com.android.wangcai.adapter.FragmentTabsAdapter;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.request.StatisticRequest;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.util.LocationHelper;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.TitleBarLayout;
import com.baidu.location.BDLocation;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Issue 5: the main screen (side menu, home tabs, card list, statistics upload, location, menu content). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Owns the stub server for each test: uploaded events are read from server.backend(), page
     * URLs are built from server.server().getApiUrl(), and makeUnreachable or makeReachable
     * decides whether uploads fail.
     */
    @Rule public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Statistic store shared with the app; loadEvents(n) returns at most n events, and the
     * assertions rely on it returning them oldest first.
     */
    private StatisticDao events;
    /**
     * Set again by every launch(), so it always drives the latest MainActivity;
     * theCityOfAFixIsRecordedOnce uses it to stop and destroy the screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        SmsInbox.install(); // fresh singletons, empty inbox
        // Fetched only after install so the test holds the same store instance the app writes to
        // and uploads from.
        events = StatisticDao.getInstance(app);
    }

    @Test
    public void menuTogglesFromTitleAndBackOpensItAndDoubleBackExits() throws Exception {
        MainActivity main = launch();
        SlidingMenu menu = main.getSlidingMenu();
        // The menu button is the first child of the title layout, and its icon is the first child
        // of that button; the drawable's source resource shows the menu state.
        View menuButton = ((ViewGroup) main.findViewById(R.id.home_page_title_layout)).getChildAt(0);
        ImageView icon = (ImageView) ((ViewGroup) menuButton).getChildAt(0);
        assertFalse(menu.isMenuShowing());
        menuButton.performClick();
        assertTrue(menu.isMenuShowing());
        assertEquals(R.drawable.menu_icon_focus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        menuButton.performClick();
        assertFalse(menu.isMenuShowing());
        assertEquals(R.drawable.menu_icon_nomal, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The three BACK presses run without idling the clock, so the second and third stay inside
        // the exit window.
        back(main); // closed: BACK opens the menu
        assertTrue(menu.isMenuShowing());
        assertFalse(main.isFinishing());
        back(main); // shown: first BACK only warns
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main); // second BACK within two seconds closes the app
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsSwitchPagesAndOnlyTheCardTabLetsASwipeOpenTheMenu() throws Exception {
        MainActivity main = launch();
        // The tab strip is the first child of the pager tab view, and its children are the tab
        // labels in page order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.home_page_pager_tab)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("我的银行卡", "信用卡", "理财", "贷款", "专题"), titles);
        ViewPager pager = main.findViewById(R.id.home_page_pager);
        SlidingMenu menu = main.getSlidingMenu();

        // every tab, back to the card tab, then to an information tab left earlier: each shows its page again
        for (int tab : new int[] { 1, 2, 3, 4, 0, 2, 1 }) {
            strip.getChildAt(tab).performClick();
            // Idling one second lets the pager finish settling before its current item is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(tab, pager.getCurrentItem());
        }
        // The loop ends on tab 1, so that page must be attached and visible, and the swipe below
        // runs while an information tab is current.
        assertTrue(page(pager, 1).isShown());
        swipeRight(menu);
        assertFalse(menu.isMenuShowing()); // swipes belong to the pager here

        strip.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());
        // Same count as on the first launch: chart row, the two seeded cards, then the footer and
        // spacer rows.
        assertEquals(1 + 2 + 2, ((ListView) main.findViewById(R.id.bank_layout_listview)).getAdapter().getCount());
        swipeRight(menu);
        // Idling lets the menu finish opening after the swipe on the card tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isMenuShowing());

        // the title menu: uncertain bills, total expenditure, bank services
        TitleBarLayout.TitleBarCallback home = (TitleBarLayout.TitleBarCallback) content(main);
        Class<?>[] screens = { UncertainBillActivity.class, TotalExpenditureActivity.class, BankSeriviceActivity.class };
        for (int i = 0; i < 3; i++) {
            home.onMenuItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Each title-menu click saved one event, in click order, and nothing else was recorded
        // since launch.
        assertEquals(List.of("goto_uncertain_bill", "goto_total_expenditure", "goto_bank_service"), eventNames());
    }

    @Test
    public void savedCardsAreListedAndALongPressDeletesACardWithItsBills() throws Exception {
        MainActivity main = launch();
        ListView list = main.findViewById(R.id.bank_layout_listview);
        // launch() seeds card 1234 as a deposit card of bank 1 and card 5678 as a credit card of
        // bank 6, with one outlay of 88.5 on 5678 an hour ago.
        assertEquals(1 + 2 + 2, list.getAdapter().getCount()); // chart, 2 cards, add-card footer, spacer
        // the card with the latest trade comes first
        View first = row(list, 1);
        assertEquals("招商银行5678", text(first, R.id.bank_card_item_title_tv));
        assertEquals("信用卡", text(first, R.id.bank_card_item_card_type_tv));
        // The credit row shows the remaining balance (8000) and the deposit row below shows the
        // amount (3000), both set by card().
        assertEquals("8000.0", text(first, R.id.bank_card_item_total_income_tv));
        assertEquals("支出", text(first, R.id.bank_card_item_newest_tradetype_tv));
        assertEquals("88.5", text(first, R.id.bank_card_item_newest_money_tv));
        View second = row(list, 2);
        assertEquals("中国工商银行1234", text(second, R.id.bank_card_item_title_tv));
        assertEquals("3000.0", text(second, R.id.bank_card_item_total_income_tv));

        // Position 1 is the first card because position 0 is the chart row.
        list.performItemClick(first, 1, 0);
        Intent bills = shadowOf(main).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), bills.getComponent().getClassName());
        // Position 3 is the add-card footer that follows the two cards.
        list.performItemClick(row(list, 3), 3, 0);
        assertEquals(AddBankCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A long press asks for confirmation; cancel must leave both cards, and only confirm
        // deletes.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.simple_text_dialog_cancel_btn).performClick();
        assertEquals(2, CardDao.getInstance(app).getCards(true).size());
        list.getOnItemLongClickListener().onItemLongClick(list, first, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        // Idling runs the work the deletion posts back to the main thread, including the list
        // refresh.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CardDao.getInstance(app).getCards(true).size());
        // A card built with the same bank id and number finds no latest bill, so the deleted
        // card's bills went with it.
        assertNull(BillDao.getInstance(app).queryLatestBill(card("6", "5678", BankCard.CardType.CREDIT_CARD)));
        // One card left: chart, one card, footer and spacer.
        assertEquals(1 + 1 + 2, list.getAdapter().getCount());
        assertEquals("中国工商银行1234", text(row(list, 1), R.id.bank_card_item_title_tv));

        // the last card gone: the empty state's button opens the add-card screen
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no card the list hides and the empty-state view with its button takes its place.
        assertEquals(View.GONE, list.getVisibility());
        main.findViewById(R.id.wait_view_layout_btn).performClick();
        assertEquals(AddBankCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardDueTodayComesFirstWhenTheLastTradesTie() throws Exception {
        // Day of month used to place one statement date today and the other yesterday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        BankCard other = card("1", "1234", BankCard.CardType.CREDIT_CARD);
        other.setStatementDate(today); // its statement is today: not due
        BankCard due = card("6", "5678", BankCard.CardType.CREDIT_CARD);
        // On the 1st, yesterday belongs to the previous month, so the test uses END_OF_MONTH for
        // it.
        due.setStatementDate(today == 1 ? BankCard.END_OF_MONTH : today - 1); // statement yesterday: due today
        // Both trades share this time, one hour back, so the most recent trade cannot decide the
        // order.
        long time = System.currentTimeMillis() - 3600000;
        List<TradeRecord> trades = new ArrayList<TradeRecord>();
        for (BankCard card : new BankCard[] { other, due }) {
            CardDao.getInstance(app).insertCard(card);
            TradeRecord trade = new TradeRecord();
            // Ids 1 and 2 keep the two bills apart in the bill store.
            trade.setId(trades.size() + 1);
            trade.setBankId(card.getBankId());
            trade.setCardNum(card.getCardNum());
            trade.setTime(time);
            trade.setTradeType(TradeRecord.TradeType.OUTLAY);
            trade.setMoney(10);
            trade.setProcessable(true);
            trades.add(trade);
        }
        // Cards exist before launch(), so its seeding step is skipped and only these two cards and
        // trades are listed.
        BillDao.getInstance(app).saveBills(trades);
        ListView list = launch().findViewById(R.id.bank_layout_listview);
        // The due card was inserted second yet must be listed first.
        assertEquals("招商银行5678", text(row(list, 1), R.id.bank_card_item_title_tv));
    }

    @Test
    public void exitUploadsAtMostAHundredEventsAndKeepsThemWhileTheServerIsDown() throws Exception {
        MainActivity main = launch();
        // 101 events, one more than a single upload sends.
        for (int i = 0; i < 101; i++) {
            event("e" + i);
        }
        exit(main);
        // Polls until the accepted upload deleted its 100 events and left the newest one.
        waitFor(() -> events.loadEvents(200).size() == 1);
        List<Map<String, String>> received = server.backend().getEvents();
        assertEquals(100, received.size());
        assertEquals("e0", received.get(0).get("event"));
        assertEquals("e100", events.loadEvents(1).get(0).getEvent());
        // The flag records that the last upload succeeded.
        assertTrue(PreferenceStore.isMainUploadStatistic(app));

        // Only e100 and the event saved next are stored after this point.
        main = launch(); // the last upload worked: nothing is sent at start
        event("later");
        server.makeUnreachable();
        exit(main);
        // The failed upload clears the flag and deletes nothing, so both events stay.
        waitFor(() -> !PreferenceStore.isMainUploadStatistic(app));
        assertEquals(2, events.loadEvents(200).size());

        server.makeReachable();
        // A start after a failed upload sends what is stored; the backend then holds 102 events,
        // with the second batch at indexes 100 and 101.
        launch(); // the last upload failed: the next start sends the rest
        waitFor(() -> events.loadEvents(200).isEmpty());
        received = server.backend().getEvents();
        assertEquals(List.of("e100", "later"),
                List.of(received.get(100).get("event"), received.get(101).get("event")));
    }

    @Test
    public void anAcceptedUploadDeletesOnlyTheEventsItSent() throws Exception {
        MainActivity main = launch();
        // Waits for any upload made at start to empty the store, so only the two events below
        // exist.
        waitFor(() -> events.loadEvents(200).isEmpty());
        event("sent");
        event("saved while the upload was on its way");
        // The request carries only the "sent" event; its acceptance must delete that one and keep
        // the event saved after it was built.
        main.onTaskResult(1, new StatisticRequest("[{\"event\":\"sent\"}]"));
        assertEquals(1, events.loadEvents(200).size());
        assertEquals("saved while the upload was on its way", events.loadEvents(1).get(0).getEvent());
    }

    @Test
    public void theCityOfAFixIsRecordedOnce() throws Exception {
        MainActivity main = launch();
        // The helper is a private field of MainActivity, read by reflection.
        Field field = MainActivity.class.getDeclaredField("locationHelper");
        field.setAccessible(true);
        LocationHelper helper = (LocationHelper) field.get(main);
        // launch() has already started the location helper.
        assertTrue(helper.isStarted());
        // Receiving a location with no fix records no event.
        helper.onReceiveLocation(new BDLocation(62, null)); // no fix
        // Only this callback carries a city, so it yields exactly one event: name location_city,
        // key value, the city as value.
        helper.onReceiveLocation(new BDLocation(161, "杭州"));
        StatisticModel city = events.loadEvents(10).get(0);
        assertEquals(List.of("location_city", "value", "杭州"), List.of(city.getEvent(), city.getKeys(), city.getValues()));
        assertEquals(1, events.loadEvents(10).size());
        // Stopping and destroying the screen through the shared controller must also stop the
        // helper.
        controller.pause().stop().destroy();
        assertFalse(helper.isStarted());
    }

    @Test
    public void sideMenuShowsUserAreaPrivacyAndTheGridsFromTheCachedFiles() throws Exception {
        // Cached files are written before launch() so the side menu reads them while starting;
        // items have empty icon URLs and item URLs on the stub server.
        write("business_info.xml", "<response><info status=\"0\" message=\"\"/>"
                + "<business id=\"1\" type=\"2\" name=\"个人贷款\" iconUrl=\"\" itemUrl=\"" + page("loan") + "\"/>"
                + "<business id=\"3\" type=\"3\" name=\"理财产品\" iconUrl=\"\" itemUrl=\"" + page("fund") + "\"/></response>");
        write("apply_card.xml", "<response><info status=\"0\" message=\"\"/><credit_card_list currentPage=\"0\" totalPage=\"1\">"
                + "<credit_card icon_url=\"\" bank_name=\"招商银行\" request_url=\"" + page("cmb") + "\"/></credit_card_list></response>");
        MainActivity main = launch();

        GridView business = main.findViewById(R.id.business_grid_view);
        // Two business entries padded with one blank cell to fill a row of three.
        assertEquals(3, business.getAdapter().getCount()); // two entries and a blank cell
        // Clicking the blank cell starts nothing.
        business.performItemClick(null, 2, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        business.performItemClick(null, 0, 0);
        assertBrowser(main, page("loan"), "个人贷款");
        GridView cards = main.findViewById(R.id.apply_card_grid_view);
        // The single card entry is padded with blank cells to three as well.
        assertEquals(3, cards.getAdapter().getCount());
        cards.performItemClick(null, 0, 0);
        assertBrowser(main, page("cmb"), "招商银行");
        // Each grid click saves an event; the business click stores the business id, the card
        // click the bank name.
        assertEquals(List.of("business_service|1", "apply_credit_card|招商银行"),
                List.of(events.loadEvents(2).get(0).getEvent() + "|" + events.loadEvents(2).get(0).getValues(),
                        events.loadEvents(2).get(1).getEvent() + "|" + events.loadEvents(2).get(1).getValues()));
        GridView system = main.findViewById(R.id.system_grid_view);
        // System grid cell 0 opens the settings screen and cell 1 the collection screen.
        system.performItemClick(null, 0, 0);
        assertEquals(SoftwareSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        system.performItemClick(null, 1, 0);
        assertEquals(CollectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (GridView grid : new GridView[] {cards, system}) { // a blank cell in a recycled named cell shows no name
            // Cell 0 is built first so its named view can be passed back as the recycled view for
            // blank cell 2.
            View named = grid.getAdapter().getView(0, null, grid);
            assertEquals("", text(grid.getAdapter().getView(2, named, grid), R.id.menu_common_item_tv));
        }

        // no password yet: the user area opens registration; once one is stored it shows "logged in"
        main.findViewById(R.id.user_layout).performClick();
        Intent register = shadowOf(main).getNextStartedActivity();
        assertEquals(UserRegisterActivity.class.getName(), register.getComponent().getClassName());
        // The account is stored before the result is delivered, so the screen finds it when
        // handling the result.
        PreferenceStore.saveAccount(app, "13800138000", "secret1");
        shadowOf(main).receiveResult(register, Activity.RESULT_OK, null);
        assertEquals("已登录", ((TextView) main.findViewById(R.id.user_status)).getText().toString());

        TextView privacy = main.findViewById(R.id.private_protect_switch);
        assertEquals("off", privacy.getText().toString());
        main.findViewById(R.id.private_protect_layout).performClick();
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyProtectionActivity.class.getName(), lock.getComponent().getClassName());
        // The privacy label follows the login flag: stored true before the result arrives, it must
        // read on.
        PreferenceStore.setLogin(app, true);
        shadowOf(main).receiveResult(lock, Activity.RESULT_OK, null);
        assertEquals("on", privacy.getText().toString());
    }

    /** From the launcher, on a device with two saved cards (one with a recent trade), up to the loaded card list. */
    private MainActivity launch() throws Exception {
        // The scan-done flag is set before the welcome screen runs; the assertion below expects it
        // to lead to MainActivity.
        PreferenceStore.setScanDone(app, true);
        CardDao cards = CardDao.getInstance(app);
        // Seeds only an empty card store, so repeated launches in one test add nothing and tests
        // that inserted their own cards keep them.
        if (cards.getCards(true).isEmpty()) {
            cards.insertCard(card("1", "1234", BankCard.CardType.DEPOSIT_CARD));
            cards.insertCard(card("6", "5678", BankCard.CardType.CREDIT_CARD));
            TradeRecord trade = new TradeRecord();
            trade.setId(1);
            trade.setBankId("6");
            trade.setCardNum("5678");
            // One hour back, so this trade is the latest one seen by the list.
            trade.setTime(System.currentTimeMillis() - 3600000);
            trade.setTradeType(TradeRecord.TradeType.OUTLAY);
            trade.setMoney(88.5);
            trade.setProcessable(true);
            BillDao.getInstance(app).saveBills(Collections.singletonList(trade));
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Two seconds on the main looper let the welcome screen's delayed start of the next
        // activity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the intent the welcome screen sent and stored in
        // controller.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.bank_layout_listview);
        // The card list adapter is set after asynchronous loading, so waitFor polls for it instead
        // of idling once.
        waitFor(() -> list.getAdapter() != null);
        return main;
    }

    private static BankCard card(String bankId, String num, BankCard.CardType type) {
        BankCard card = new BankCard();
        card.setBankId(bankId);
        card.setCardNum(num);
        card.setCardType(type);
        card.setCreditLine(10000);
        card.setRemainingBalance(8000);
        card.setAmount(3000);
        card.setRepaymentDate(25);
        card.setStatementDate(5);
        card.setRealCard(true);
        return card;
    }

    /** The view of the pager's page at this position, or null while it is not attached. */
    private static View page(ViewPager pager, int position) {
        // Reads the fragment from the tab adapter; its view is returned only once the fragment is
        // added.
        Fragment fragment = ((FragmentTabsAdapter) pager.getAdapter()).getItem(position);
        return fragment.isAdded() ? fragment.getView() : null;
    }

    private static Fragment content(MainActivity main) {
        // The screen fragment hosted in content_frame, which the tabs test casts to the title-bar
        // callback.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void back(Activity activity) {
        // Sends both halves of a BACK press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void exit(MainActivity main) {
        // Toggle opens the menu that starts closed after launch(); with the menu shown, the first
        // BACK warns and the second finishes.
        main.getSlidingMenu().toggle();
        back(main);
        back(main);
        assertTrue(main.isFinishing());
    }

    /** A swipe to the right across the title bar. */
    private static void swipeRight(View view) {
        // Moves from x 20 to 300 at y 20 in ten steps of 28 pixels, 20 ms apart, and lifts at 220
        // ms.
        long t = SystemClock.uptimeMillis();
        float y = 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 28 * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 300, y, 0));
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, with no recycled view, instead of reading what
        // is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void event(String name) {
        StatisticModel model = new StatisticModel(name);
        // The event time is stored as a string of epoch milliseconds.
        model.setTime("" + System.currentTimeMillis());
        events.saveEvent(model);
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<String>();
        // Reads at most 100 events, enough for the three clicks this is used for.
        for (StatisticModel model : events.loadEvents(100)) {
            names.add(model.getEvent());
        }
        return names;
    }

    private String page(String name) {
        // Turns the stub server's API URL into its page URL by swapping "/api" for "/page/" and
        // the name.
        return server.server().getApiUrl().replace("/api", "/page/" + name);
    }

    private void write(String name, String xml) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE; the file goes to the app's private files directory,
        // where the side menu reads its cache.
        FileOutputStream out = app.openFileOutput(name, 0);
        out.write(xml.getBytes("UTF-8"));
        out.close();
    }

    private static void assertBrowser(Activity main, String url, String title) {
        // Checks the next started activity is the browser with the given URL and title extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL));
        assertEquals(title, intent.getStringExtra(BrowserActivity.EXTRA_TITLE));
    }
}
