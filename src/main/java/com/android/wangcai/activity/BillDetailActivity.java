/*
 * Lists one card's trade records between a start and an end time, taken from the intent, with a
 * month separator row wherever the month changes. readExtras must run before initTitleBar, because
 * it sets the title the bar shows. Each onStart loads the records on a new BillDetailLoadTask
 * thread. refreshList then rewrites bills with separators and hands that same list to the adapter,
 * so item click positions line up with the stored list. Tapping a row opens the setting screen for
 * that record, and the title bar's add action is handled by a separate listener.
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
import com.android.wangcai.adapter.BillAdapter;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BillDetailActivity extends Activity implements
		AdapterView.OnItemClickListener, TitleBarLayout.TitleBarCallback {

	public static final String titleKey = "title";
	public static final String startTimeKey = "start_time";
	public static final String endTimeKey = "end_time";
	private static final String billDetailKey = "bill_detail";

	static Handler handler = new Handler();

	private WaitView waitView;

	long startTime;

	long endTime;

	private ListView listView;

	private BillAdapter billAdapter;

	BankCard cardInfo;

	ArrayList<TradeRecord> bills = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_bill_activity_layout);

		readExtras();

		initListView();

		initTitleBar();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		loadDetails();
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
	
	private void loadDetails() {
		new Thread(new BillDetailLoadTask(this)).start();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
	 */
	public static void start(Context context, String title, BankCard card, long startTime, long endTime) {
		Intent intent = new Intent(context, BillDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle extras = new Bundle();
		extras.putSerializable(billDetailKey, card);
		extras.putString(titleKey, title);
		extras.putLong(startTimeKey, startTime);
		extras.putLong(endTimeKey, endTime);
		intent.putExtras(extras);

		context.startActivity(intent);
	}
	
	private void readExtras() {
		Bundle extras = getIntent().getExtras();
		// Assigns the title field, declared further down, before initTitleBar reads it.
		title = extras.getString(titleKey);
		startTime = extras.getLong(startTimeKey);
		endTime = extras.getLong(endTimeKey);
		cardInfo = (BankCard) extras.getSerializable(billDetailKey);
	}

	private void initTitleBar() {
		TitleBarLayout titleBar = findViewById(R.id.bank_title_layout);

		titleBar.setBackVisible(true);

		titleBar.setTitle(title);
		titleBar.setTitleBarCallback(this);

		titleBar.setMoreAction(R.drawable.navi_add_selector_2, new BillDetailAddClickListener(this));
	}

	private void initListView() {
		listView = findViewById(R.id.card_bill_listview);
		waitView = findViewById(R.id.bank_card_waitview);
		listView.setOnItemClickListener(this);
	}

	final void refreshList() {
		if (this.bills != null && this.bills.size() > 0) {
			waitView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// The field is replaced by the separated list, so onItemClick's positions index the
			// same rows the adapter shows, separators included.
			bills = insertMonthSeparators(bills);// set list
			if (this.billAdapter == null) {
				this.billAdapter = new BillAdapter(this, bills, cardInfo);
				listView.setAdapter(this.billAdapter);
			} else {
				this.billAdapter.setData(bills, cardInfo);
				this.billAdapter.notifyDataSetChanged();
			}
		} else {
			waitView.showEmptyAndHide(listView, R.string.no_bill_record_txt);
		}
	}

	/**
	 * Lists with zero or one record are returned as they are. Otherwise a record with id 0 carrying
	 * the following record's time goes in before each month change.
	 */
	private static ArrayList<TradeRecord> insertMonthSeparators(ArrayList<TradeRecord> bills) {
		ArrayList<TradeRecord> result = new ArrayList<TradeRecord>();
		// For two or more records this builds and returns a new list; the list passed in is not
		// modified. For example, records in months 03, 03 and 04 become record, record, separator,
		// record.
		if (bills.size() > 1) {
			result.add(bills.get(0));
			for (int i = 1; i < bills.size(); i++) {
				if (isDifferentMonth(bills.get(i).getTime(), bills.get(i - 1).getTime())) {
					// month separator entry
					TradeRecord separator = new TradeRecord();
					separator.setId(0);
					separator.setTime(bills.get(i).getTime());
					result.add(separator);
				}
				result.add(bills.get(i));
			}
			bills = result;
		}
		return bills;
	}
	
	/**
	 * Only the two-digit month is compared, so records a year apart in the same month count as the
	 * same month and get no separator. format accepts the long because DateFormat treats a Number
	 * as epoch milliseconds.
	 */
	private static boolean isDifferentMonth(long prev, long next) {
		SimpleDateFormat f = new SimpleDateFormat("MM", Locale.CHINA);
		String prevStr = f.format(prev);
		String nextStr = f.format(next);
		return !(prevStr.equals(nextStr));
	}

	private String title = "";

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// A separator row is also a TradeRecord, so tapping one opens the setting screen with that
		// id-0 entry.
		BillSettingActivity.start(this, cardInfo, bills.get(pos));
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int index) {
	}

}
