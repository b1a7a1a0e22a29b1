/*
 * Shows one bank card's bills grouped by billing period in an expandable list, with title-bar
 * shortcuts to card settings, the spending trend, bank services and adding a bill. onCreate reads
 * the card from the intent, builds the title, wires the list and shows the loading view. Each
 * onStart launches BillLoadTask on a new thread, so the data reloads whenever the screen returns
 * to the foreground. buildBillItems turns report groups into a flat list of period headers and
 * per-bill summaries holding their trade records. refreshList then pushes that list into the
 * adapter or shows an empty state.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.wangcai.R;
import com.android.wangcai.adapter.BillExpandableAdapter;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BillSummary;
import com.android.wangcai.model.ReportGroup;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.widget.AnimatedExpandableListView;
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

public class BillActivity extends Activity implements TitleBarLayout.TitleBarCallback {

	static Handler handler = new Handler();

	AnimatedExpandableListView expandableList;

	private TitleBarLayout titleBar;

	private WaitView waitView;

	BankCard cardInfo = null;

	/**
	 * Filled in initCardInfo, which onCreate runs before initTitleBar reads it.
	 */
	String title = "";

	BillExpandableAdapter billAdapter;

	/**
	 * Read by refreshList and handed to the trend screen from the menu, so it must be set before
	 * either runs.
	 */
	ArrayList<BillSummary> billGroups;

	static List<ReportGroup> reportGroups;

	private static final String cardBillsKey = "card_bills";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_activity_layout);

		initCardInfo();
		initTitleBar();
		initListView();

		waitView.showLoadingAndHide(expandableList);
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

	private void initTitleBar() {
		titleBar = findViewById(R.id.bill_title_layout);

		titleBar.setBackVisible(true);
		titleBar.setTitle(title);
		titleBar.setTitleBarCallback(this);
		// The order of these items fixes the indices handled in onMenuItemClick: 0 settings, 1
		// trend, 2 bank service, 3 add bill.
		titleBar.addMenuItem(R.drawable.navi_6_selector, "卡片设置");
		titleBar.addMenuItem(R.drawable.navi_1_selector, "支出趋势");
		titleBar.addMenuItem(R.drawable.navi_2_selector, "银行服务");
		titleBar.addMenuItem(R.drawable.navi_add_selector, "添加账单");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just the first, so bills added on other screens show up after
		// returning.
		loadBills();
	}

	public static void start(Context context, BankCard card) {
		Intent intent = new Intent(context, BillActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable(cardBillsKey, card);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	private void initCardInfo() {
		Bundle extras = getIntent().getExtras();
		cardInfo = (BankCard) extras.getSerializable(cardBillsKey);
		// getCardTypeName returns null for any type other than deposit or credit, and that null is
		// concatenated here as text.
		title = cardInfo.getCardName() + cardInfo.getCardNum()
				+ this.getCardTypeName(cardInfo.getCardType());
	}

	private void loadBills() {
		new Thread(new BillLoadTask(this)).start();
	}

	/**
	 * Produces a flat list in which each period's header, marked by day -1 and typed with the
	 * period, precedes that period's summaries. Every summary gets the period as its type and the
	 * trade records in its date range. The loop queries the database once per summary, so it
	 * belongs on a background thread.
	 */
	ArrayList<BillSummary> buildBillItems(BankCard card,
			List<ReportGroup> reportList) {

		ArrayList<BillSummary> billList = new ArrayList<BillSummary>();

		String pattern = this.getString(R.string.formatDate_time);

		Long startTs = null;
		Long endTs = null;
		BillSummary monthItem = null;

		for (ReportGroup reportGroup : reportList) {

			monthItem = new BillSummary();
			// month header item, marked with day -1
			monthItem.setType(reportGroup.getPeriod());
			monthItem.setDay(-1);
			billList.add(monthItem);

			for (BillSummary smryRpt : reportGroup.getSummaries()) {

				// A summary's title and remark act as its start and end day text. They are merged
				// with the period through string resources, then parsed with the shared pattern.
				String fmtStartTime = this.getString(
						R.string.formatDate_start_time,
						reportGroup.getPeriod(), smryRpt.getTitle());
				String fmtEndTime = this.getString(
						R.string.formatDate_end_time, reportGroup.getPeriod(),
						smryRpt.getRemark());

				startTs = parseTime(pattern, fmtStartTime);
				endTs = parseTime(pattern, fmtEndTime);

				Calendar startCal = Calendar.getInstance();
				startCal.setTimeInMillis(startTs);
				Calendar endCal = Calendar.getInstance();
				endCal.setTimeInMillis(endTs);
				// When the end falls before the start, the range crosses a year boundary, for
				// example a cycle starting in December and ending in January. A year is added to
				// the end so the query range stays forward.
				if (endCal.before(startCal)) {
					endCal.add(Calendar.YEAR, 1);
				}
				endTs = endCal.getTimeInMillis();

				BillDao billDao = BillDao.getInstance(this);
				ArrayList<TradeRecord> bills = billDao.queryBillsInPeriod(card,
						startTs, endTs);

				smryRpt.setType(reportGroup.getPeriod());// set month
				smryRpt.setItems(bills);
				billList.add(smryRpt);

			}
		}

		return billList;
	}

	/**
	 * Returns null when the text does not match the pattern; the stack trace is printed and no
	 * exception reaches the caller.
	 */
	private static Long parseTime(String pattern, String text) {
		Long time = null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		Date date = null;
		try {
			date = sdf.parse(text);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	final void refreshList() {
		// A null or empty result shows the empty message with an add-bill button instead of the
		// list.
		if (this.billGroups != null && billGroups.size() > 0) {
			waitView.setVisibility(View.GONE);
			expandableList.setVisibility(View.VISIBLE);

			if (billAdapter == null) {
				billAdapter = new BillExpandableAdapter(this, cardInfo);
				billAdapter.setData(billGroups, cardInfo);
				expandableList.setAdapter(billAdapter);
				// Index 0 is the first period's header, so index 1 opens that period's first bill
				// when it has one. This happens only when the adapter is first created.
				expandableList.expandGroup(1);
			} else {
				// Later loads reuse the adapter, which keeps the groups the user has expanded.
				billAdapter.setData(billGroups, cardInfo);
				billAdapter.notifyDataSetChanged();
			}
		} else {
			waitView.showEmptyAndHide(expandableList, R.string.no_bill_card_record_txt);
			waitView.showButtonRes(R.string.i_need_add_bill, new BillAddClickListener(this));
		}
	}

	private void initListView() {
		expandableList = findViewById(R.id.listView);
		waitView = findViewById(R.id.bill_waitview);
		waitView.showLoading();

		expandableList.setGroupIndicator(null);
		expandableList.setDividerHeight(1);
		// A transparent drawable hides the divider between child rows while groups keep their
		// one-pixel divider.
		expandableList.setChildDivider(getResources().getDrawable(
				R.drawable.transparent));

		expandableList.setOnGroupClickListener(new BillGroupClickListener(this));

		expandableList.setOnChildClickListener(new BillChildClickListener(this));
	}

	String getCardTypeName(BankCard.CardType type) {
		String name = null;
		switch (type) {
		case DEPOSIT_CARD:
			name = getString(R.string.diposit_card);
			break;
		case CREDIT_CARD:
			name = getString(R.string.credit_card);
			break;
		}
		return name;
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int index) {
		switch (index) {
		case 0:
			CardSettingActivity.start(this, cardInfo);
			break;
		case 1:
			CardMothConsumeTrendActivity.start(this, billGroups);
			break;
		case 2:
			// Leaving for bank services is the only menu choice that also records a statistic
			// event.
			BankServiceDetailActivity.start(this, cardInfo.getCardName(), cardInfo.getBankId());
			recordEvent("goto_bank_service_detail_from_cardbill");
			break;
		case 3:
			AddBillActivity.launch(this, cardInfo, 0);
			break;
		}
	}

	private void recordEvent(String evetn) {
		StatisticModel event = new StatisticModel(evetn);
		long ts = System.currentTimeMillis();
		event.setTime("" + ts);
		StatisticDao staticDao = StatisticDao.getInstance(this);
		staticDao.saveEvent(event);
	}

}
