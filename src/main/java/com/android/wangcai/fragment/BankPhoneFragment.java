/*
 * Lists the phone banking services of one bank, whose id is passed in the fragment arguments. The
 * root view is inflated once and reused for later onCreateView calls. The data is loaded once, in
 * onActivityCreated, on the calling thread, from BankServiceDao. Item clicks go to
 * BankPhoneItemListener, which reads context and calls saveRecord.
 */
package com.android.wangcai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.BankPhoneAdapter;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.BankServiceModel;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.widget.WaitView;

import java.util.ArrayList;

/** 电话银行列表Fragment */
public class BankPhoneFragment extends Fragment {
	private static final String ARG_BANK_ID = "bank_id";

	private String bankId = "";

	private WaitView waitView = null;
	private View rootView = null;
	private ListView listView = null;
	private boolean loaded = false;
	Context context = null;

	/**
	 * The bank id is stored in the arguments bundle, which Fragment keeps for recreated instances,
	 * rather than in a field.
	 */
	public static BankPhoneFragment newInstance(String bankId) {
		BankPhoneFragment fragment = new BankPhoneFragment();
		Bundle args = new Bundle();
		args.putString(ARG_BANK_ID, bankId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fragment needs a public no-argument constructor to re-instantiate the class.
	 */
	public BankPhoneFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call builds the views. Later calls detach the kept root from its old
		// parent, since a view can have only one parent.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.phone_bank_layout, null);
			waitView = (WaitView) rootView
					.findViewById(R.id.bank_phone_waitview);
			listView = (ListView) rootView
					.findViewById(R.id.bank_phone_listview);

			// An empty invisible header and footer, together with enabled header and footer
			// dividers, give a divider above the first row and below the last one. The header
			// takes position 0, so the click listener subtracts 1.
			View header = new View(getActivity());
			View footer = new View(getActivity());
			header.setVisibility(View.INVISIBLE);
			footer.setVisibility(View.INVISIBLE);

			listView.addHeaderView(header);
			listView.addFooterView(footer);
			listView.setHeaderDividersEnabled(true);
			listView.setFooterDividersEnabled(true);
		} else {
			if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag limits loading to once per instance, even if onActivityCreated runs again.
		if (!loaded) {
			loaded = true;
			// context is set here. saveRecord and BankPhoneItemListener use it, so it must be set
			// before any click.
			context = getActivity();
			bankId = getArguments().getString(ARG_BANK_ID);
			loadPhones();
		}
	}

	/** 加载电话银行列表 */
	private void loadPhones() {
		final ArrayList<BankServiceModel> list = BankServiceDao.getInstance(
				context).getSecondaryBankServices(bankId);
		// A null or empty result shows the no_bank_phones message in place of the list.
		if (list != null && list.size() != 0) {
			waitView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			BankPhoneAdapter adapter = new BankPhoneAdapter(context, list);
			listView.setAdapter(adapter);
			// The listener gets the same list the adapter shows, so its position - 1 indexes the
			// matching service.
			listView.setOnItemClickListener(new BankPhoneItemListener(this,
					list));
		} else {
			waitView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			waitView.showEmpty(R.string.no_bank_phones);
		}
	}

	/**
	 * Saves a statistic event, with the current time in milliseconds stored as a decimal string.
	 */
	final void saveRecord(String event) {
		StatisticModel sm = new StatisticModel(event);
		sm.setTime("" + System.currentTimeMillis());
		StatisticDao.getInstance(context).saveEvent(sm);
	}

}
