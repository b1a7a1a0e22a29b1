/*
 * Lists bank services read from the database. Unlike the bank choose screen, onCreate reads the
 * banks on the main thread and then builds the list, so loadServices must run before initList.
 * Item clicks go to a BankServiceItemListener given this activity. recordEvent is package visible
 * and saves a timestamped statistic event.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.BankDetailAdapter;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BankSeriviceActivity extends Activity implements TitleBarLayout.TitleBarCallback {

    /**
     * Stays null until loadServices runs in onCreate.
     */
    ArrayList<BankDetail> services = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, as the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bank_service_layout);

        // 初始化TitleBar
        initTitleBar();
        loadServices();		// 加载所需要的银行数据
        initList(); 		// 装载列表数据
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

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
    	TitleBarLayout titleBarLayout = findViewById(R.id.bank_service_title_layout);
		titleBarLayout.setBackVisible(true);
		titleBarLayout.setTitle(getResources().getString(R.string.bank_service));
		titleBarLayout.setTitleBarCallback(this);
		titleBarLayout.setMoreVisible(false);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int which) {
	}

    /**
     * 从数据库读取全部银行
     */
    private void loadServices() {
        // Reads the same getBanks data as the bank choose screen.
        services = BankServiceDao.getInstance(this).getBanks();
    }

    private void initList() {
        ListView listView = findViewById(R.id.bank_service_listview);
        // The invisible header and footer, with dividers enabled, draw a divider above the first
        // row and below the last. They also shift each bank's list position one past its index in
        // services.
        View headerView = new View(this);
        View footerView = new View(this);
        headerView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        BankDetailAdapter adapter = new BankDetailAdapter(this, services);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BankServiceItemListener(this));
    }
    
    /**
     * Stores the event key with the current time in milliseconds, turned into a decimal string.
     */
    void recordEvent(String eventKey) {
    	StatisticModel statisticModel = new StatisticModel(eventKey);
    	statisticModel.setTime(System.currentTimeMillis()+"");
    	StatisticDao.getInstance(this).saveEvent(statisticModel);
    }
}
