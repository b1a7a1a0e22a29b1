/*
 * Lists the SMS services of one bank, whose id is passed in the fragment arguments. It uses the
 * phone banking layout and its view ids. The root view is inflated once and kept. On the first
 * onActivityCreated, the primary services are read on the calling thread and copied into
 * SmsTemplate objects. BankServiceAdapter shows those templates and BankSmsItemListener handles
 * taps on them.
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
import com.android.wangcai.adapter.BankServiceAdapter;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.BankServiceModel;
import com.android.wangcai.model.SmsTemplate;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.widget.WaitView;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信模板列表Fragment
 * 
 * 
 */
public class BankSmsFragment extends Fragment {
	private static final String ARG_BANK_ID = "bank_id";

	private String bankId = "";

	private WaitView waitView = null;
	private View rootView = null;
	private ListView listView = null;
	private boolean loaded = false;
	Context context = null;

	/**
	 * The id goes into the arguments bundle, which Fragment keeps when the instance is recreated.
	 */
	public static BankSmsFragment newInstance(String bankId) {
		BankSmsFragment fragment = new BankSmsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_BANK_ID, bankId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fragment needs a public no-argument constructor to re-create the class.
	 */
	public BankSmsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates the layout. Later calls detach the kept root from its old
		// parent so it can be returned again.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.phone_bank_layout, null);
			waitView = (WaitView) rootView
					.findViewById(R.id.bank_phone_waitview);
			listView = (ListView) rootView
					.findViewById(R.id.bank_phone_listview);

			// The invisible header and footer, with dividers enabled, add a line above the first
			// row and below the last. The header holds position 0, which is why the listener
			// subtracts 1.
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
		// One load per instance. This also sets context, which saveRecord and the item listener
		// need.
		if (!loaded) {
			loaded = true;
			context = getActivity();
			bankId = getArguments().getString(ARG_BANK_ID);
			loadSms();
		}
	}

	/** 加载短信模板列表 */
	private void loadSms() {
		// A null or empty result shows the no_bank_sms message.
		List<BankServiceModel> list = BankServiceDao.getInstance(context).getPrimaryBankServices(
				bankId);
		if (list != null && list.size() != 0) {
			waitView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// Each service is copied into an SmsTemplate for BankServiceAdapter. The name and
			// description go into setServiceName and setServiceDetail, as marked below.
			List<SmsTemplate> templates = new ArrayList<SmsTemplate>();
			for (BankServiceModel model : list) {
				SmsTemplate template = new SmsTemplate();
				template.setServiceName(model.getServiceTypeName()); // 办理功能的名称
				template.setServiceDetail(model.getDetail()); // 功能介绍
				template.setPhone(model.getPhone()); // 短信提交地址
				template.setTemplate(model.getContent()); // 短信模板
				templates.add(template);
			}
			BankServiceAdapter adapter = new BankServiceAdapter(context,
					templates);
			listView.setAdapter(adapter);
			// The listener gets the same list as the adapter, so position - 1 picks the tapped
			// template.
			listView.setOnItemClickListener(new BankSmsItemListener(this,
					templates));
		} else {
			waitView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			waitView.showEmpty(R.string.no_bank_sms);
		}
	}

	/**
	 * Records an event, using the current time in milliseconds as a string.
	 */
	final void saveRecord(String event) {
		StatisticModel sm = new StatisticModel(event);
		sm.setTime("" + System.currentTimeMillis());
		StatisticDao.getInstance(context).saveEvent(sm);
	}

}
