/*
 * Shows the user's bank cards as a list under a monthly spending trend chart, with a title-bar
 * menu that leads to the other screens. onCreate builds the views and opens the card and bill
 * stores. Each onStart hands the activity to a BankCardLoadTask on a new thread. loadCards fills
 * the cards and trendData fields and showCards moves them into the list, so loadCards must run
 * before showCards. Because the chart is a list header, list positions are one ahead of card
 * indexes. A tap opens a card's bills, a long press asks to delete the card, and a back press
 * exits only if it follows an earlier one within two seconds.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.WangcaiApplication;
import com.android.wangcai.adapter.BankCardAdapter;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.AmountEntry;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.TrendChartView;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 我的银行卡列表界面
 */
public class BankCardActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TitleBarLayout.TitleBarCallback {

    private ListView listView;
    private BankCardAdapter adapter;
    /**
     * Sorted with cardComparator and replaced on each loadCards; the card at index i appears at
     * list position i + 1.
     */
    private ArrayList<BankCard> cards;

    /**
     * Created once when the class loads and shared by every instance of the activity.
     */
    static Handler handler = new Handler();
    /**
     * Both stores are obtained in onCreate, before onStart starts any loading that could use them.
     */
    CardDao cardStore;
    BillDao billStore;
    private WaitView waitView;
    private TrendChartView trendChart;
    /**
     * Monthly totals for the chart header; loadCards refills them and showCards passes them to
     * trendChart.
     */
    private ArrayList<AmountEntry> trendData;

    /**
     * Number of months passed to queryMonthlyAmounts for the chart.
     */
    private static final int TREND_MONTHS_COUNT = 9;
    /**
     * Milliseconds within which a second back press exits: 2 * 1000 = 2000.
     */
    private static final int PRESS_INTERVAL = 2 * 1000;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bank_card_layout);

        initViews();
        cardStore = CardDao.getInstance(this);
        billStore = BillDao.getInstance(this);
        setupUpdateAgent();
        // 显示加载中
        waitView.showLoadingAndHide(listView);
    }

    /**
     * The dialog listener and the Wi-Fi setting are applied before update() so that the update
     * check runs with them.
     */
    private void setupUpdateAgent() {
    	  // 注册升级弹框按钮点击监听器
        UmengUpdateAgent.setDialogListener(new BankCardUpdateButtonListener(this));
        // 不是只允许在wifi下更新
    	UmengUpdateAgent.setUpdateOnlyWifi(false);
        //友盟检查更新
        UmengUpdateAgent.update(this);
    }

    /**
     * Loading here instead of in onCreate rereads the cards every time the screen becomes visible
     * again, for example after returning from a card's bill screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 查询所有卡
        new Thread(new BankCardLoadTask(this)).start();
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
        ((WangcaiApplication)getApplication()).setMainActivityAlive(true);
    }

    /**
     * The application's alive flag is cleared only here, so it stays true through pause and stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((WangcaiApplication)getApplication()).setMainActivityAlive(false);
    }

    private void initViews() {
        setupTitleBar();
        initListView();
    }
    
    private void setupTitleBar() {
        TitleBarLayout titleBar = findViewById(R.id.bank_title_layout);
        titleBar.setBackVisible(false);
        titleBar.setTitleRes(R.string.my_bank_card);
        titleBar.setTitleBarCallback(this);
        // The order of these calls gives each item its index 0 to 5, which is the which value
        // handled in onMenuItemClick; reordering them means reordering those cases.
        titleBar.addMenuItem(R.drawable.navi_4_selector, "疑似短信");
        titleBar.addMenuItem(R.drawable.navi_5_selector, "隐私保护");
        titleBar.addMenuItem(R.drawable.navi_1_selector, "支出总趋势");
        titleBar.addMenuItem(R.drawable.navi_2_selector, "银行服务");
        titleBar.addMenuItem(R.drawable.navi_3_selector, "申请信用卡");
        titleBar.addMenuItem(R.drawable.navi_6_selector, "软件设置");
    }
    
    private void initListView() {
        listView = findViewById(R.id.bank_layout_listview);
        waitView = findViewById(R.id.bank_card_waitview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The list stays hidden behind the loading view until showCards chooses between the list
        // and the empty state.
        listView.setVisibility(View.GONE);
        waitView.showLoading();
    }

    /**
     * Reads the cards, gives each a CreditCardSummary, sorts them and queries TREND_MONTHS_COUNT
     * months of totals. It only sets fields and touches no views itself, while showCards changes
     * views and must run on the main thread.
     */
    final void loadCards() {
        cards = cardStore.getCards(true);
        for (int index = 0; index < cards.size(); index++) {
            BankCard card = cards.get(index);
            card.setSummary(new CreditCardSummary(this, card));
        }
        Collections.sort(cards, cardComparator);
        trendData = billStore.queryMonthlyAmounts(TREND_MONTHS_COUNT);
    }

    /**
     * With at least one card, shows the list. Otherwise the wait view shows the empty message and
     * an apply button.
     */
    final void showCards() {
        if (cards != null && cards.size() > 0) {
            waitView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The header, footer and adapter are created only on the first non-empty call; later
            // calls update the existing adapter and chart, so the header is never added twice.
            if (adapter == null) {
                trendChart = new TrendChartView(this);
                trendChart.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                trendChart.setData(trendData);
                // Header and footer are added before setAdapter, which older platform versions
                // require.
                listView.addHeaderView(trendChart);
                listView.addFooterView(createFooterView());
                adapter = new BankCardAdapter(this, cards);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(cards);
                adapter.notifyDataSetChanged();
                trendChart.setData(trendData);
            }
        } else {
            waitView.showEmptyAndHide(listView, R.string.not_have_credit_card);
            // The button's listener is this activity, so a click reaches onClick and opens the
            // credit card application screen.
            waitView.showButtonRes(R.string.apply_for_a_credit_card, this);
        }
    }

    /**
     * A blank footer one pixel high that sits at position cards.size() + 1, a position the click
     * handlers skip.
     */
    private View createFooterView() {
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /**
     * Left empty because setupTitleBar hides the back button.
     */
    @Override
    public void onBackClick() {
    }

    @Override
    public void onMenuItemClick(int which) {
        // which is the menu item's index in setupTitleBar's add order. Each case opens one screen
        // and records one statistic event; any other value does nothing.
        switch (which) {
            case 0:
                startActivity(new Intent(BankCardActivity.this, UncertainBillActivity.class));
                recordEvent("goto_uncertain_bill");
                break;
            case 1: // 隐私保护
            	PrivacyProtectionActivity.start(this);
                recordEvent("goto_privacy_protection");
                break;
            case 2: // 支出总趋势
                startActivity(new Intent(BankCardActivity.this, TotalExpenditureActivity.class));
                recordEvent("goto_total_expenditure");
                break;
            case 3: // 银行服务
                startActivity(new Intent(BankCardActivity.this, BankSeriviceActivity.class));
                recordEvent("goto_bank_service");
                break;
            case 4: //申请信用卡
                ApplyForCreditCardActivity.start(BankCardActivity.this);
                recordEvent("goto_apply_credit_card");
                break;
            case 5: // 软件设置
            	SoftwareSettingActivity.start(BankCardActivity.this);
                recordEvent("goto_setting");
                break;
            default:
                break;
        }
    }

    /**
     * Saves the event key with the current time in milliseconds, turned into a decimal string.
     */
    private void recordEvent(String eventKey) {
        StatisticModel statisticModel = new StatisticModel(eventKey);
        statisticModel.setTime(System.currentTimeMillis() + "");
        StatisticDao.getInstance(this).saveEvent(statisticModel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the trend chart header and the position after the last card the footer.
        if (position != 0 && position <= cards.size()) {
            // Position p maps to card index p - 1. For example, position 1 is cards.get(0), and
            // the footer at cards.size() + 1 fails the check above.
            BankCard card = cards.get(position - 1);
            CardBillActivity.start(this, card);
            // The card's new-bill count is reset by bank id and card number; the list shows the
            // change on the next load in onStart.
            cardStore.resetNewBillCount(card.getBankId(), card.getCardNum());
        }
    }

    @Override
    public void onClick(View view) {
        // In this class, the only view given this listener is the wait view's apply button.
        ApplyForCreditCardActivity.start(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0 && position <= cards.size()) {
            BankCard bc = cards.get(position - 1);
            confirmDelete(bc);
        }
        // Returns true for every position, so a long press on the header or footer is also
        // consumed.
        return true;
    }

    /**
     * Created on the first delete request and reused afterwards.
     */
    TextDialog deleteDialog;

    private void confirmDelete(BankCard card) {
        if (deleteDialog == null) {
            deleteDialog = new TextDialog(this);
            deleteDialog.setTitle(getString(R.string.delete_confirm))
                        .setContent(getString(R.string.delete_card_hint))
                        .showCancelButton(true);
        }
        // The listener is replaced on every call so the dialog acts on the card most recently
        // long-pressed.
        deleteDialog.setDialogListener(new BankCardDialogListener(this, card));
        deleteDialog.show();
    }

    // 上一次按键时间
    private long lastBackPressTime = 0;

    // 返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // The first press (lastBackPressTime 0) only shows the hint. For example, presses at t
            // and t + 1500 ms exit, but presses at t and t + 2500 ms show the hint again and
            // restart the window from the second press.
            if (lastBackPressTime != 0 && (Math.abs((currentTime - lastBackPressTime)) < PRESS_INTERVAL)) {
                finish();
                return super.onKeyDown(keyCode, event);
            } else {
                Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
                // Consuming the first press stops the default back handling from closing the
                // activity.
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 信用卡比较
     */
    private Comparator<BankCard> cardComparator = new BankCardComparator(this);
}
