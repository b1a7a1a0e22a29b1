/*
 * Shows the user's bank cards under a trend chart header, followed by an add-card footer.
 * loadCards starts a LoadCardsTask on a new thread, which calls loadData. LoadCardsTask then posts
 * a RefreshViewTask to the static uiHandler, which runs refreshViews to fill or update the list.
 * The cards, trendData, adapter and the two DAOs are shared with those tasks and with
 * DeleteConfirmListener. DeleteConfirmListener deletes a card and then calls loadData and
 * refreshViews directly on the thread that delivers its click.
 */
package com.android.wangcai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.activity.AddBankCardActivity;
import com.android.wangcai.activity.BillActivity;
import com.android.wangcai.adapter.BankCardAdapter;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.AmountEntry;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.util.DensityUtil;
import com.android.wangcai.widget.TrendChartView;
import com.android.wangcai.widget.WaitView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 显示银行卡列表
 */
public class BankCardFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Activity activity;
	private View rootView;
	private ListView listView;
	private BankCardAdapter adapter;
	private ArrayList<BankCard> cards;
	private WaitView waitView;
	private TrendChartView trendChart;
	private ArrayList<AmountEntry> trendData;
	CardDao cardDb;
	BillDao chartDb;
	TextDialog dialog;
	/**
	 * Set in onCreateView and cleared in onDestroyView. loadCards starts a load only while this is
	 * true.
	 */
	private boolean viewCreated = false;

	/**
	 * A Handler made with no arguments is bound to the Looper of the thread that initialises this
	 * class. RefreshViewTask runs there.
	 */
	static Handler uiHandler = new Handler();
	/**
	 * Sorts cards in loadData.
	 */
	private Comparator<BankCard> comparator = new BankCardComparator(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Both DAOs are fetched here, so they exist before any load or delete uses them.
		cardDb = CardDao.getInstance(activity);
		chartDb = BillDao.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is set before loadCards is called below. Without that order, the first load would
		// be skipped.
		viewCreated = true;
		// The root view outlives onDestroyView. It is detached from its old parent, if it still
		// has one, before it is returned again, and only the first creation inflates it and loads
		// the cards.
		if (rootView != null) {
			if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
		} else {
			rootView = inflater.inflate(R.layout.bank_card_layout, null);
			initViews(rootView);
			loadCards();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
	}

	private void initViews(View root) {
		listView = (ListView) root.findViewById(R.id.bank_layout_listview);
		waitView = (WaitView) root.findViewById(R.id.bank_card_waitview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The list stays hidden behind the loading indicator until refreshViews decides between
		// list and empty state.
		listView.setVisibility(View.GONE);
		waitView.showLoading();
	}

	/**
	 * 刷新列表
	 */
	public void loadCards() {
		if (viewCreated) {
			new Thread(new LoadCardsTask(this)).start();
		}
	}

	
	final void loadData() {
		// Replaces the whole list on each load. A CreditCardSummary is then attached to every
		// card, because the comparator reads the summary's last trade and grace period day.
		cards = cardDb.getCards(true);
		for(int i=0;i<cards.size();i++){
			BankCard card = cards.get(i);
			card.setSummary(new CreditCardSummary(activity, card));
		}
		Collections.sort(cards, comparator);
		trendData = chartDb.queryMonthlyAmounts(9);
	}

	/**
	 * Runs on the UI thread after loadData. With no cards, the wait view shows the empty message
	 * and a button whose click reaches onClick and opens the add-card screen.
	 */
	final void refreshViews() {
		if (cards != null && cards.size() > 0) {
			waitView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A null adapter means this is the first fill. The header and both footers are added
			// once, before setAdapter. Later fills only swap the data and the chart values, so
			// views are not added twice.
			if (adapter == null) {
				trendChart = new TrendChartView(activity);
				// The chart is 150 dp high, converted to pixels for this screen.
				trendChart.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 150.0F)));
				trendChart.setData(trendData);
				listView.addHeaderView(trendChart);

				listView.addFooterView(LayoutInflater.from(activity).inflate(
						R.layout.add_bank_card_footer_layout, null));
				listView.addFooterView(createSpacerView());

				adapter = new BankCardAdapter(activity, cards);
				listView.setAdapter(adapter);
			} else {
				adapter.setData(cards);
				adapter.notifyDataSetChanged();
				trendChart.setData(trendData);
			}
		} else {
			waitView.showEmptyAndHide(listView, R.string.not_found_bank_card);
			waitView.showIconButton(R.string.add_bank_card, this,
					R.drawable.btn_bg_orange_selector, R.drawable.add_btn_nomal,
					DensityUtil.dip2px(activity, 20.0F));
		}
	}
	
	private View createSpacerView(){
		View spacer = new View(activity);
		// A footer 1 pixel high.
		spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 1));
		return spacer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the chart header, so card i sits at position i+1. Any position past the
		// cards is a footer. For example, with 3 cards, position 4 gives 3 >= 3 and opens the
		// add-card screen; the spacer at position 5 does the same.
		if (position != 0) {// 排除表头被点击了
			if (position - 1 >= adapter.getCount()) {
				openAddCard();
			} else {
				BankCard card = (BankCard) adapter.getItem(position - 1);
				BillActivity.start(activity, card);
				// Clears the card's new-bill count after its bill screen is started.
				cardDb.resetNewBillCount(card.getBankId(), card.getCardNum());
			}
		}
	}

	@Override
	public void onClick(View v) {
		openAddCard();
	}

	/** 显示添加信用卡界面 */
	private void openAddCard() {
		Intent intent = new Intent(activity, AddBankCardActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only card rows can be deleted; the header and footers are ignored. Returning true
		// consumes every long click, so no normal click follows it.
		if (position != 0 && position - 1 < adapter.getCount()) {
			BankCard card = (BankCard) adapter.getItem(position-1);
			showDeleteDialog(card);
		}
		return true;
	}

	/**
	 * 弹出删除确认对话框
	 * @param card
	 */
	private void showDeleteDialog(BankCard card) {
		// One dialog is built and reused. Its listener is replaced for each card below, so a
		// confirm deletes the card that was pressed last.
		if (dialog == null) {
			dialog = new TextDialog(activity);
			dialog.setTitle(getString(R.string.delete_confirm))
					.setContent(getString(R.string.delete_card_hint))
					.showCancelButton(true);
		}
		dialog.setDialogListener(new DeleteConfirmListener(this, card));
		dialog.show();
	}
}
