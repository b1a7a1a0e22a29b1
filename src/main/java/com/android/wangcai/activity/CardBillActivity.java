/*
 * Lists a bank card's bills grouped by period, with a header row before each group, and opens the
 * bill detail for a tapped row. The card arrives as a serializable intent extra. `onStart` runs a
 * `CardBillLoadTask` on a new thread each time the screen becomes visible. `refreshList` either
 * fills or updates the adapter from `monthItems`, or shows an empty state with an add-bill button.
 * The title bar menu opens card settings, the spending trend of the loaded rows, bank services,
 * and add-bill.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.BillYearAdapter;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BillSummary;
import com.android.wangcai.model.ReportGroup;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 银行账单按月查看列表 Activity
 */
public class CardBillActivity extends Activity implements TitleBarLayout.TitleBarCallback, AdapterView.OnItemClickListener  {

    private static final String CARD_BILL_KEY = "card_bill";
    /**
     * Static, so these are shared by every instance of the activity rather than held per screen.
     */
    static List<ReportGroup> reportGroups;
    static Handler handler = new Handler();
    private WaitView waitView;
    private ListView listView;
    private TitleBarLayout titleBar;
    BankCard card=null;
    String title="";
   private BillYearAdapter adapter;
    /**
     * Flattened header and bill rows; list positions index straight into it, and it is also passed
     * to the trend screen.
     */
    ArrayList<BillSummary> monthItems;
     BankCard.CardType cardTypeValue;
    int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_bill_activity_layout);
        readCardFromIntent();
        initTitleBar();
        initListView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * 读取卡片信息
     */
    private void readCardFromIntent() {
        // The title joins card name, card number and card type label.
        card = (BankCard) getIntent().getExtras().getSerializable(CARD_BILL_KEY);
        title = card.getCardName() + card.getCardNum()+cardTypeName(card.getCardType());
    }

    /**
     * Any card type other than the two handled yields null.
     */
    String cardTypeName(BankCard.CardType cardType) {
        String name=null;
        switch (cardType) {
        case DEPOSIT_CARD:
            name = getString(R.string.diposit_card);
            break;
        case CREDIT_CARD:
            name = getString(R.string.credit_card);
            break;
        }
        return name;
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.bank_title_layout);
        titleBar.setBackVisible(true);
        titleBar.setTitle(title);
        titleBar.setTitleBarCallback(this);
        // Menu items are added in the order that `onMenuItemClick` indexes them, 0 to 3.
        titleBar.addMenuItem(R.drawable.navi_6_selector, "卡片设置");
        titleBar.addMenuItem(R.drawable.navi_1_selector, "支出趋势");
        titleBar.addMenuItem(R.drawable.navi_2_selector, "银行服务");
        titleBar.addMenuItem(R.drawable.navi_add_selector, "添加账单");
    }


    /**
     * A new thread starts on every call, so each `onStart` reloads the list.
     */
    private void loadData() {
        new Thread(new CardBillLoadTask(this)).start();
    }

    /**
     * 把每个分组展开为一个分组标题项及其下的账单项
     */
    static ArrayList<BillSummary> flattenMonthBills(BankCard card, List<ReportGroup> source) {
        // For example, group A with two bills and group B with one gives five rows: header A, two
        // bills, header B, one bill. Header rows are marked with day -1, and each bill row gets
        // its group's period as its type.
        ArrayList<BillSummary> items = new ArrayList<BillSummary>();
        for(ReportGroup group:source){
            BillSummary typeItem = new BillSummary();
            typeItem.setType(group.getPeriod());
            typeItem.setDay(-1);
             items.add(typeItem);
             for(BillSummary summary:group.getSummaries()){
                 summary.setType(group.getPeriod());
                 items.add(summary);
             }
        }
        return items;
    }
   

    private void initListView() {
        listView=findViewById(R.id.card_bill_listview);
        waitView=findViewById(R.id.bank_card_waitview);
        // The loading view stays up until `refreshList` shows either the list or the empty state.
        waitView.showLoadingAndHide(listView);
        listView.setOnItemClickListener(this);
    }
    final void refreshList() {
        titleBar.setTitle(title);
        // Null and empty data both lead to the empty state with the add-bill button.
        if (monthItems!=null&&monthItems.size() > 0){
            listView.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.GONE);
            // The adapter is built once; later loads swap its data and notify, so the list is not
            // rebuilt.
            if(adapter==null){
                adapter=new BillYearAdapter(this, monthItems, cardTypeValue,tabIndex);
                listView.setAdapter(adapter);
            }else{
                adapter.setData(monthItems, cardTypeValue,tabIndex);
                adapter.notifyDataSetChanged();
            }
        }else{
            waitView.showEmptyAndHide(listView, R.string.no_bill_card_record_txt);
            waitView.showButtonRes(R.string.i_need_add_bill, new CardBillAddClickListener(this));
            
        }
    }


    public static void start(Context context, BankCard card) {
        Intent intent = new Intent(context, CardBillActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CARD_BILL_KEY, card);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMenuItemClick(int index) {
        switch (index) {
        
        case 0:
            CardSettingActivity.start(this, card);
            break;
        case 1:
            CardMothConsumeTrendActivity.start(this, monthItems);
            break;
        case 2:
            BankServiceDetailActivity.start(this, card.getCardName(), card.getBankId());
            break;
        case 3:
            AddBillActivity.launch(this, card, 0);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The title is built from the row's day value.
        BillSummary item=monthItems.get(position);
        title = getString(R.string.bill_months_detail_txt, item.getDay());
        
        String pattern = getString(R.string.formatDate_time);
        // Start and end text combine the row's period (type) with its title and remark, then are
        // parsed with the same pattern.
        String start = getString(R.string.formatDate_start_time, item.getType(),item.getTitle());
        String end = getString(R.string.formatDate_end_time, item.getType(),item.getRemark());
        Long endLong = parseDate(pattern, end);
        Long startLong = parseDate(pattern, start);
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(startLong);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(endLong);
        // Handles a cycle that crosses the year end. For example, a start of Dec 20 with an end of
        // Jan 19 would parse to an earlier date, so one year is added to the end.
        if (endDate.before(startDate)) {
            endDate.add(Calendar.YEAR, 1);
        }
        endLong = endDate.getTimeInMillis();
        
        BillDetailActivity.start(this, title, card, startLong, endLong);
    }

    /**
     * Prints the stack trace and returns null when the text does not match the pattern.
     */
    private static Long parseDate(String pattern, String value) {
        SimpleDateFormat formator = new SimpleDateFormat(pattern, Locale.CHINA);
        Date fmtDate = null;
        try {
            fmtDate = formator.parse(value);
        } catch (ParseException ignore) {
            ignore.printStackTrace();
        }
        return fmtDate == null ? null : fmtDate.getTime();
    }

  
}
