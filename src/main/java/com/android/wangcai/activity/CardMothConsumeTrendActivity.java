/*
 * Shows a card's spending trend as a list built from an `ArrayList<BillSummary>` that `start`
 * passes as a serializable extra. `onCreate` removes the window title before setting the layout,
 * sets up the title bar, then reads the list. It then either binds a `ConsumeTrendsAdapter` over
 * the list or, when the data is missing or empty, shows an error text in the `WaitView` and hides
 * the list.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.ConsumeTrendsAdapter;
import com.android.wangcai.model.BillSummary;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 消费趋势图
 */

public class CardMothConsumeTrendActivity extends Activity implements TitleBarLayout.TitleBarCallback {
    private static final String TREND_DATA_KEY = "consumeTrendData";
    /**
     * Null until `readTrendData` runs, and it stays null if the extra was not supplied.
     */
    private ArrayList<BillSummary> trendData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before `setContentView`, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;
        setContentView(R.layout.moth_comsume_trends_layout);
        initTitleBar();
        readTrendData();
        showTrendList();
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

    public static void start(Context context, ArrayList<BillSummary> consumeTrendData) {
        Intent intent = new Intent(context, CardMothConsumeTrendActivity.class);
        // An `ArrayList` is `Serializable`, so the whole row list travels in the intent.
        intent.putExtra(TREND_DATA_KEY, consumeTrendData);
        context.startActivity(intent);
    }

    private void initTitleBar() {
        TitleBarLayout titleBarLayout = findViewById(R.id.moth_trends_title_layout);
        titleBarLayout.setBackVisible(true);
        titleBarLayout.setTitle(getResources().getString(R.string.consumes_trends));
        titleBarLayout.setTitleBarCallback(this);
        // The menu is hidden, so `onMenuItemClick` has nothing to handle.
        titleBarLayout.setMoreVisible(false);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMenuItemClick(int index) {
    }

    private void readTrendData() {
        // An unchecked cast: the extra is trusted to be the list that `start` put in.
        trendData = (ArrayList<BillSummary>) getIntent().getSerializableExtra(TREND_DATA_KEY);
    }

    private void showTrendList() {
        WaitView waitView = findViewById(R.id.moth_trends_waitview);
        ListView trendsList = findViewById(R.id.moth_trends_listview);

        // Missing and empty data both take the error path, so the adapter never receives an empty
        // list.
        if (trendData == null || trendData.size() == 0) {
            waitView.setVisibility(View.VISIBLE);
            waitView.showErrorText("暂无数据生成消费趋势图");
            trendsList.setVisibility(View.GONE);
        } else {
            waitView.setVisibility(View.GONE);
            trendsList.setVisibility(View.VISIBLE);
            ConsumeTrendsAdapter adapter = new ConsumeTrendsAdapter(this, trendData);
            trendsList.setAdapter(adapter);
        }

    }

}
