/*
 * Builds the home screen once: a title bar whose back button toggles the host's sliding menu and
 * whose dropdown opens four other screens, a ViewPager of tab fragments under a tab strip, and an
 * ad banner. onAttach stores the activity that later setup uses, and the host must be a
 * SlidingFragmentActivity because initPager casts it to reach the menu. Menu picks start
 * activities and save a timestamped statistic event; menu open and close swap the title-bar icon,
 * and the selected tab decides how the menu reacts to swipes.
 */
package com.android.wangcai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.wangcai.R;
import com.android.wangcai.activity.BankSeriviceActivity;
import com.android.wangcai.activity.BrowserActivity;
import com.android.wangcai.activity.MainActivity;
import com.android.wangcai.activity.MsgListActivity;
import com.android.wangcai.activity.TotalExpenditureActivity;
import com.android.wangcai.activity.UncertainBillActivity;
import com.android.wangcai.adapter.FragmentTabsAdapter;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.util.DensityUtil;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.PagerSlidingTabStrip;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class HomePageFragment extends Fragment implements View.OnClickListener,
		PagerSlidingTabStrip.OnPagerTabListener, TitleBarLayout.TitleBarCallback,
		SlidingMenu.OnClosedListener, SlidingMenu.OnOpenedListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mPager;
	private WaitView mWaitView;
	/**
	 * Set in onAttach, before onCreateView, and used for intents, preferences, the statistics
	 * store and dp conversion.
	 */
	private Activity mActivity;

	private View mRootView;
	private SlidingMenu mSlidingMenu;
	private TitleBarLayout mTitleBar;
	private BankCardFragment mBankCardFragment;

	private RelativeLayout mAdLayout;

	/**
	 * Each row is a tab title and a drawable id, with -1 on the first and last rows; the row count
	 * also sets how many fragments initPager creates.
	 */
	private Object[][] tabs = new Object[][] { { "我的银行卡", -1, },
			{ "信用卡", R.drawable.tab_image_1 },
			{ "理财", R.drawable.tab_image_2 },
			{ "贷款", R.drawable.tab_image_3 }, { "专题", -1 }, };

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is kept across view recreations. It must be removed from its old parent,
		// if it still has one, before being returned, or adding it again throws
		// IllegalStateException. As a result initViews runs only once.
		if (mRootView != null) {
			if (mRootView.getParent() != null) ((ViewGroup) mRootView.getParent()).removeView(mRootView);
		} else {
			mRootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.home_page_layout, null);
			initViews();
		}

		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Initialize UI
	 */
	private void initViews() {
		initTitleBar();
		initPager();
		initAdBanner();
	}

	/**
	 * The deadline copies the current time and overwrites year, month, day, hour and minute, so
	 * its seconds and milliseconds are those of now. The banner shows only while the ad preference
	 * is on and now is before the deadline, and click listeners are attached only then.
	 */
	private void initAdBanner() {
		mAdLayout = (RelativeLayout) mRootView
				.findViewById(R.id.home_page_ad_layout);

		ImageView open_ad = (ImageView) mRootView
				.findViewById(R.id.home_page_ad_img);
		ImageView close_ad = (ImageView) mRootView
				.findViewById(R.id.home_page_ad_close_img);

		Calendar now = Calendar.getInstance();
		Calendar deadline = Calendar.getInstance();
		deadline.set(Calendar.YEAR, 2014);
		deadline.set(Calendar.MONTH, 6);
		deadline.set(Calendar.DATE, 31);
		deadline.set(Calendar.HOUR_OF_DAY, 23);
		deadline.set(Calendar.MINUTE, 59);

		if (PreferenceStore.isAdSwitch(mActivity) && now.before(deadline)) {

			mAdLayout.setVisibility(View.VISIBLE);

			open_ad.setOnClickListener(this);
			close_ad.setOnClickListener(this);

		} else {
			mAdLayout.setVisibility(View.GONE);
		}

	}

	private void initTitleBar() {

		mTitleBar = (TitleBarLayout) mRootView
				.findViewById(R.id.home_page_title_layout);
		mTitleBar.setBackVisible(true);
		// The back slot shows the menu icon, and onBackClick toggles the sliding menu instead of
		// leaving.
		mTitleBar.setBackIcon(R.drawable.menu_icon_nomal);
		mTitleBar.setTitleRes(R.string.home_page_title_name);
		mTitleBar.setTitleBarCallback(this);

		// Item order defines the indices in onMenuItemClick (0, 1, 2, 3); change both together.
		mTitleBar.addMenuItem(R.drawable.navi_4_selector, "疑似短信");
		mTitleBar.addMenuItem(R.drawable.navi_1_selector, "支出总趋势");
		mTitleBar.addMenuItem(R.drawable.navi_2_selector, "银行服务");
		mTitleBar.addMenuItem(R.drawable.navi_7_selector, "消息中心");

	}

	private void initPager() {
		
		mPager = (ViewPager) mRootView.findViewById(R.id.home_page_pager);
		mWaitView = (WaitView) mRootView.findViewById(R.id.home_page_waitview);
		mTabStrip = (PagerSlidingTabStrip) mRootView
				.findViewById(R.id.home_page_pager_tab);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		
		mBankCardFragment = new BankCardFragment();
		fragments.add(mBankCardFragment);
		// The first and last tabs get their own fragment types and the rows between get
		// InformationFragment: with five rows the loop runs i = 1, 2, 3.
		for (int i = 1; i < tabs.length - 1; i++) {
			fragments.add(InformationFragment.newInstance(i));
		}
		fragments.add(SpecialTopicFragment.newInstance());
		
		// Child fragment manager, so the page fragments belong to this fragment rather than to the
		// activity.
		FragmentTabsAdapter pageAdapter = new FragmentTabsAdapter(
				getChildFragmentManager(), fragments, tabs);

		mPager.setAdapter(pageAdapter);

		mTabStrip.setViewPager(mPager);
		mTabStrip.setTextSize(16);
		mTabStrip.setTextColors(R.color.home_tab_textcolor_normal,
				R.color.home_tab_textcolor_selected);
		mTabStrip.setTypeface(null, Typeface.NORMAL);
		// 12 dp converted to pixels for this device's density.
		mTabStrip.setTabPadding(DensityUtil.dip2px(mActivity, 12.0F));
		mTabStrip.setOnPagerTabListener(this);

		// Throws ClassCastException if the host is not a SlidingFragmentActivity; onBackClick and
		// onPageSelected rely on this field.
		mSlidingMenu = ((SlidingFragmentActivity) mActivity).getSlidingMenu();

		mSlidingMenu.setOnOpenedListener(this);
		mSlidingMenu.setOnClosedListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so cards reload each time the screen returns; mBankCardFragment
		// exists because the first onCreateView, which runs initViews, precedes onStart.
		mBankCardFragment.loadCards();
	}
	
	@Override
	public void onBackClick() {
		mSlidingMenu.toggle();
	}

	@Override
	public void onMenuItemClick(int index) {

		// Each index opens its screen and then records an event; indices outside 0 to 3 do
		// nothing.
		switch (index) {
		case 0:
			startActivity(new Intent(mActivity,
					UncertainBillActivity.class));
			recordEvent("goto_uncertain_bill");
			break;
		case 1:
			startActivity(new Intent(mActivity,
					TotalExpenditureActivity.class));
			recordEvent("goto_total_expenditure");
			break;

		case 2:
			startActivity(new Intent(mActivity,
					BankSeriviceActivity.class));
			recordEvent("goto_bank_service");
			break;

		case 3:
			startActivity(new Intent(mActivity,
					MsgListActivity.class));
			recordEvent("goto_msg_list");
			break;
			
		default:
			break;
		}

	}

	@Override
	public void onPageSelected(int position) {
		// The sliding menu's touch mode depends on the selected tab
		if (position == 0) {
			// On the first tab a swipe anywhere can open the menu; on other tabs swipes cannot,
			// leaving them to the pager.
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	// Sliding menu callbacks: highlight the menu icon while the menu is shown
	@Override
	public void onOpened() {
		mTitleBar.setBackIcon(R.drawable.menu_icon_focus);
	}

	@Override
	public void onClosed() {
		mTitleBar.setBackIcon(R.drawable.menu_icon_nomal);
	}

	private void recordEvent(String eventName) {
		StatisticModel model = new StatisticModel(eventName);
		// The time is saved as epoch milliseconds turned into a string.
		model.setTime("" + System.currentTimeMillis());
		StatisticDao.getInstance(mActivity).saveEvent(model);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_page_ad_img:
			// Opening the ad launches the in-app browser, turns the ad preference off so later
			// setups hide the banner, and hides it now.
			BrowserActivity
					.start(mActivity,
							"http://ad.example/IR.aspx?c=CAMPAIGN_ID&s=SITE_ID&p=PLACEMENT_ID&a=30&v=AD_SIGNATURE",
							"免费赢大奖");
			PreferenceStore.setAdSwitch(mActivity, false);
			mAdLayout.setVisibility(View.GONE);
			break;

		case R.id.home_page_ad_close_img:
			// Only hides the banner; the preference stays on, so a later initAdBanner can show it
			// again before the deadline.
			mAdLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

}
