/*
 * Shows a list of monthly spending totals, with each row expandable by a tap. onCreate sets up the
 * title bar and shows a loading view over the hidden list. It then starts
 * TotalExpenditureLoadRunnable on a new thread. showList builds the adapter from items, or shows
 * an empty hint when there are no items.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.MonthTrendAdapter;
import com.android.wangcai.model.MonthlyTotal;
import com.android.wangcai.util.Logger;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能描述：月总支出列表
 * 
 */
public class TotalExpenditureActivity extends Activity implements AdapterView.OnItemClickListener, TitleBarLayout.TitleBarCallback {

    static Handler handler = new Handler();
    /**
     * 列表
     */
    private ListView listView;

    /**
     * 列表适配器
     */
    private MonthTrendAdapter adapter;
    // 加载数据UI
    private WaitView waitView;

    // 数据
    ArrayList<MonthlyTotal> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.total_expenditure_layout);
        initViews();
        loadData();
    }

    private void initViews() {
        // set title bar
        TitleBarLayout mTitle = (TitleBarLayout) this.findViewById(R.id.total_e_title_layout);
        listView = (ListView) findViewById(R.id.total_e_listview);
        waitView = (WaitView) findViewById(R.id.total_e_waitview);
        // set back button
        mTitle.setBackVisible(true);
        // 设置menu按钮不可见
        mTitle.setMoreVisible(false);
        // 设置标题栏的标题
        mTitle.setTitleRes(R.string.total_expenditrue_trend);
        // 设置标题栏按钮的监听
        mTitle.setTitleBarCallback(this);

        // The list stays hidden until showList decides between the list and the empty hint.
        waitView.showLoadingAndHide(listView);

    }

    private void loadData() {
        // The loading runs on a worker thread, so showList must still be called on the main
        // thread, since it changes views.
        Thread t = new Thread(new TotalExpenditureLoadRunnable(this));
        t.start();
    }

    final void showList() {
        // A null or empty items list shows the empty hint and returns before the adapter and the
        // click listener are set.
        if (items == null || items.size() == 0) {
            waitView.showEmptyAndHide(listView, R.string.total_expenditure_is_null);
            return;
        }
        waitView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The click listener is attached only once an adapter exists, so onItemClick always has an
        // adapter to use.
        listView.setOnItemClickListener(this);
        adapter = new MonthTrendAdapter(this, items);
        listView.setAdapter(adapter);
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

    @Override
    public void onBackClick() {
        this.finish();
    }

    @Override
    public void onMenuItemClick(int itemId) {
        // 无需实现
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug("TotalExpenditureActivity", "onItemClick position:" + position);
        // Expands or collapses the tapped month row through the adapter.
        adapter.toggleExpanded(position);
    }

}
