/*
 * Lists trade records that are still unprocessed and opens EnterAccountActivity for the one
 * tapped. The card count is read once in onCreate. The bills are queried again in every onStart,
 * so the list is refreshed after returning from the entry screen. If there are no cards or no
 * bills, an empty hint is shown in place of the list.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.UncertainBillAdapter;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 
 * 功能描述：待处理账单列表
 * 
 */
public class UncertainBillActivity extends Activity implements
		AdapterView.OnItemClickListener, TitleBarLayout.TitleBarCallback {

	/**
	 * Request code for EnterAccountActivity. onActivityResult only calls super, so the refresh
	 * after returning comes from onStart.
	 */
	private static final int REQUEST_ENTER_ACCOUNT = 11;
	private ListView listView;
	private UncertainBillAdapter adapter;
	private ArrayList<TradeRecord> bills;
	private WaitView waitView;
	private int cardCount;

	private BillDao billManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uncertain_bill_layout);
		initViews();
		billManager = BillDao.getInstance(this);
		CardDao cardDao = CardDao.getInstance(this);
		// Counted once per creation; a card added while this screen stays alive is not counted.
		cardCount = cardDao.countCards();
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

	private void initViews() {
		TitleBarLayout mTitle = (TitleBarLayout) this
				.findViewById(R.id.uncertain_bill_title_layout);
		listView = (ListView) findViewById(R.id.uncertain_bill_listview);
		waitView = (WaitView) findViewById(R.id.uncertain_bill_waitview);
		mTitle.setBackVisible(true);
		mTitle.setMoreVisible(false);
		mTitle.setTitleBarCallback(this);
		mTitle.setTitleRes(R.string.uncertain_bill);
		waitView.showLoadingAndHide(listView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from EnterAccountActivity. The query runs on
		// the main thread.
		loadBills();
		showBills();
	}

	private void loadBills() {
		bills = billManager.queryUnprocessed();
	}

	private void showBills() {
		// With no cards the empty hint is shown, even if unprocessed bills exist.
		if (cardCount == 0 || bills == null || bills.size() == 0) {
			waitView.showEmptyAndHide(listView, R.string.no_uncertain_bill_hint);
			return;
		}
		waitView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The first non-empty result creates the adapter and the click listener, and later results
		// only replace its data.
		if (adapter == null) {
			adapter = new UncertainBillAdapter(this, bills);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} else {
			adapter.setData(bills);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onBackClick() {
		this.finish();
	}

	@Override
	public void onMenuItemClick(int itemId) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, EnterAccountActivity.class);
		// The list has no header, so position indexes bills directly. The record is passed under
		// the key "data".
		intent.putExtra("data", bills.get(position));
		startActivityForResult(intent, REQUEST_ENTER_ACCOUNT);
		logEvent("goto_uncertain_bill_detail");
	}

	private void logEvent(String eventId) {
		StatisticModel event = new StatisticModel(eventId);
		event.setTime(System.currentTimeMillis() + "");
		StatisticDao.getInstance(this).saveEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
