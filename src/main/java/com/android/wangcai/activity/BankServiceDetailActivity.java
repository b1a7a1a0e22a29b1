/*
 * Shows one bank service as two pages in a ViewPager, phone at page 0 and SMS at page 1, with
 * clickable tab labels and a sliding indicator image. start puts the title and the service id into
 * the intent. onCreate reads them back first, then sets up the title bar, the indicator, the pager
 * and the tab clicks. Reading the extras first matters because the title bar shows title and the
 * pager's fragments are built from serviceId. animateTabMove slides the indicator by one tab width
 * for each page of movement.
 */
package com.android.wangcai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.fragment.BankPhoneFragment;
import com.android.wangcai.fragment.BankSmsFragment;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 银行服务详情界面<br />
 * 读取拨打电话和发短信的数据信息
 */
public class BankServiceDetailActivity extends FragmentActivity implements View.OnClickListener, TitleBarLayout.TitleBarCallback {
    /** 窗体的显示标题键值 */
	private static final String EXTRA_NAME  = "name";
    /** 银行服务ID的键值 */
	private static final String EXTRA_ID    = "id";
    /** Tab项目的大小 */
	private static final int PAGE_COUNT     = 2;
	/**
	 * Both filled by readArguments from the extras written by start.
	 */
	private String title					= null;
	private String serviceId 				= null;
	private ImageView tabMoveImage 			= null;
	/**
	 * Screen width in pixels, used for the indicator's starting offset and for the width of each
	 * tab in animateTabMove.
	 */
	private int screenWidth  				= 0;
	private ViewPager viewPager 			= null;
	private TextView smsTab;
 	private TextView phoneTab;
	/**
	 * Starts at 0, matching the pager's first page.
	 */
	int currentPage = 0;

	/**
	 * Both references are replaced each time the pager adapter's getItem builds a page.
	 */
	private BankPhoneFragment phoneFragment = null;
	private BankSmsFragment   smsFragment   = null;

	/**
	 * 启动方法
	 * 
	 * @param context
	 * @param name 窗体的显示标题键值
	 * @param id 银行服务ID的键值
	 */
	public static void start(Context context, String name, String id) {
		// Both values are stored as strings under EXTRA_NAME and EXTRA_ID, the keys readArguments
		// reads.
		Intent intent = new Intent(context, BankServiceDetailActivity.class);
		Bundle extras = new Bundle();
		extras.putString(EXTRA_NAME, name);
		extras.putString(EXTRA_ID, id);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bank_service_detail_layout);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

		// 解析Bundle数据
		readArguments();
		// 初始化头部
		setupTitleBar();
		// 获取滑动块的宽 计算滑动块的位置
		setupTabMove();
		// 设置适配器初始化viewPager
		setupViewPager();
		// 初始化文本点击 电话和短信
		setupTabs();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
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
	 * 解析Bundle数据
	 */
	private void readArguments() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		// Expects the extras written by start. A missing key gives null, which then reaches the
		// title bar or the fragments.
		title = extras.getString(EXTRA_NAME);
		serviceId = extras.getString(EXTRA_ID);
	}

	/**
	 * 初始化头部
	 */
	private void setupTitleBar() {
		TitleBarLayout titleBarLayout = findViewById(R.id.bank_service_detail_title_layout);
		titleBarLayout.setBackVisible(true);
		titleBarLayout.setTitle(title);
		titleBarLayout.setTitleBarCallback(this);
		titleBarLayout.setMoreVisible(false);
	}

	/**
	 * 获取滑动块的宽 计算滑动块的位置
	 */
	private void setupTabMove() {
		tabMoveImage = findViewById(R.id.bank_tab_move_image);
		Matrix matrix = new Matrix();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bank_tab_move);
		int bitmapWidth = bitmap.getWidth();
		// Centres the indicator bitmap within the first half of the screen. For example, with
		// screenWidth 1080 and bitmap width 200, (540 - 200) / 2 = 170 pixels.
		int offset = (screenWidth / 2 - bitmapWidth) / 2;
		matrix.postTranslate(offset, 0);
		tabMoveImage.setImageMatrix(matrix);
	}

	/**
	 * 动画滑动
	 * 
	 * @param preItem 前一页
	 * @param currentItem 当前页
	 * @param count 页数
	 */
	void animateTabMove(int preItem, int currentItem, int count) {
		// Integer division gives each tab's width. With width 1080 and count 2, tabWidth is 540,
		// so moving from page 0 to 1 slides the image from 0 to 540 over 300 ms. setFillAfter
		// keeps it at the end position, which the next move's start point relies on.
		int tabWidth = screenWidth / count;
		TranslateAnimation animation = new TranslateAnimation(tabWidth * preItem, tabWidth * currentItem, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		tabMoveImage.startAnimation(animation);
	}

	/**
	 * 设置适配器初始化viewPager
	 */
	private void setupViewPager() {
		viewPager = findViewById(R.id.bank_view_pager);
		ServicePagerAdapter pagerAdapter = new ServicePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * 相应电话和短信相应点击事件
	 */
	private void setupTabs() {
		phoneTab = findViewById(R.id.bank_tab_phone_tv);
		smsTab = findViewById(R.id.bank_tab_sms_tv);
		phoneTab.setOnClickListener(this); 
		smsTab.setOnClickListener(this);
	}

	/**
	 * 相应电话和短信不同状态点击事件
	 * 
	 * @param view 被点击的视图，这里主要包括phoneTab和smsTab
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Each tab label selects its page by index, 0 for phone and 1 for SMS, matching the
			// positions in getItem.
			case R.id.bank_tab_phone_tv:
				viewPager.setCurrentItem(0);
				break;
			case R.id.bank_tab_sms_tv:
				viewPager.setCurrentItem(1);
				break;
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int which) {
	}

	/**
	 * viewPager的适配器
	 */
	private class ServicePagerAdapter extends FragmentPagerAdapter {

		public ServicePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages, the same as the two positions getItem handles.
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for pages its FragmentManager does not already
			// hold. Position 0 builds the phone fragment, 1 builds the SMS fragment, and any other
			// position returns null. Each fragment is kept in a field.
			Fragment fragment = null;
			
			if (position == 0) {
				phoneFragment = BankPhoneFragment.newInstance(serviceId);
				fragment = phoneFragment;
			} else if (position == 1) {
				smsFragment = BankSmsFragment.newInstance(serviceId);
				fragment = smsFragment;
			} else
				fragment = null;
			
			return fragment;
		}
	}
}
