/*
 * Shows credit card offers in pages. onCreate wires the title bar, the wait view and the list, and
 * loadData requests page nextPage on a new thread. onTaskResult appends each page to offers, a
 * list shared with the item listener and adapter. While adapter is still null, no page is shown
 * yet, so the wait view reports loading, empty or failure. After that, the list footer reports
 * load-more results. Each successful page sets nextPage and turns load-more on or off from the
 * page counts the parser returns.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.adapter.BankListAdapter;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.CreditCardItem;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.parser.CreditCardListParser;
import com.android.wangcai.request.CreditCardListRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.widget.PullToRefreshListView;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用卡申请. The offers come page by page from the server; a tap opens the offer in the browser,
 * and a first page with a single offer opens it directly.
 */
public class ApplyForCreditCardActivity extends Activity implements RequestTask.RequestListener,
        TitleBarLayout.TitleBarCallback {

    private WaitView waitView;
    private PullToRefreshListView listView;
    private BankListAdapter adapter;
    /**
     * The adapter and the item-click listener hold this same list, so appending later pages makes
     * them displayable and clickable without recreating either.
     */
    private List<CreditCardItem> offers = new ArrayList<CreditCardItem>();
    /**
     * Index of the page loadData asks for; raised once a page has arrived.
     */
    private int nextPage = 0;
    /**
     * Created on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    public static void start(Context context) {
        Intent intent = new Intent(context, ApplyForCreditCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_credit_card_activity);
        TitleBarLayout titleLayout = findViewById(R.id.bank_title_layout);
        titleLayout.setBackVisible(true);
        titleLayout.setTitle(getString(R.string.apply_for_credit_card_title));
        titleLayout.setMoreVisible(false);
        titleLayout.setTitleBarCallback(this);

        waitView = findViewById(R.id.bank_card_waitview);
        waitView.setCallback(new ApplyForCreditCardRetryListener(this));
        listView = findViewById(android.R.id.list);
        // Pull-down is not used here; the footer asks for the next page.
        listView.setRefreshEnabled(false);
        // Stays off until the first response shows more pages exist.
        listView.setLoadMoreEnabled(false);
        listView.setPullToRefreshListener(new ApplyForCreditCardRefreshListener(this));
        listView.setOnItemClickListener(new ApplyForCreditCardItemClickListener(this, offers));
        waitView.showLoadingAndHide(listView);
        loadData();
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
     * Asks for the next page; with nothing shown yet the wait view shows the loading state.
     */
    void loadData() {
        // A null adapter is the same test onTaskResult and onTaskFailed use to choose between the
        // wait view and the list footer.
        if (adapter == null) {
            waitView.showLoading();
        }
        RequestTask task = new RequestTask(this, new CreditCardListRequest(this, nextPage), 0);
        task.setListener(this);
        // The request runs on a plain new Thread, not on the UI thread.
        new Thread(task).start();
    }

    /**
     * Stores an analytics event with the current epoch milliseconds written as a string.
     */
    void saveHistory(String event) {
        StatisticModel model = new StatisticModel(event);
        model.setTime(System.currentTimeMillis() + "");
        StatisticDao.getInstance(this).saveEvent(model);
    }

    @Override
    public void onTaskResult(int id, TaskResult result) {
        // The task data is cast to CreditCardListParser, and any non-zero status is handled as a
        // failure.
        CreditCardListParser parser = (CreditCardListParser) result.getData();
        if (parser.getStatus() != 0) {
            String message = parser.getMessage();
            // Uses the server's message when there is one, otherwise the generic failure string.
            Toast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.request_failed) : message,
                    Toast.LENGTH_SHORT).show();
            // Goes through the common failure path, so either the wait view or the footer shows
            // the failed state.
            onTaskFailed(id);
            return;
        }
        // A null list is treated as an empty page.
        if (parser.getCreditCards() != null) {
            offers.addAll(parser.getCreditCards());
        }
        if (adapter == null) {
            if (offers.size() == 0) {
                waitView.showEmptyAndHide(listView, R.string.no_credit_card);
                return;
            }
            // A single offer is opened after half a second instead of building a list. The adapter
            // stays null, and this return also leaves nextPage and load-more unchanged.
            if (offers.size() == 1) {
                handler.postDelayed(new ApplyForCreditCardOpenDetailRunnable(this, offers.get(0)), 500L);
                return;
            }
            // The adapter wraps the shared offers list, so later pages only need
            // notifyDataSetChanged.
            adapter = new BankListAdapter(this, offers);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.GONE);
        } else {
            // Later pages are already in offers, so the list only redraws and the footer stops its
            // spinner.
            adapter.notifyDataSetChanged();
            listView.onLoadMoreComplete();
        }
        // Example: currentPage 0 with totalPage 3 gives nextPage 1 with load-more on. After page 2
        // arrives, nextPage is 3 and load-more turns off.
        nextPage = parser.getCurrentPage() + 1;
        listView.setLoadMoreEnabled(nextPage < parser.getTotalPage());
    }

    @Override
    public void onTaskFailed(int id) {
        if (adapter == null) {
            // Failure before anything is shown goes to the wait view; after that, only the footer
            // shows it.
            waitView.showLoadFailedAndHide(listView);
        } else {
            listView.onLoadMoreFailed();
        }
    }

    @Override
    public void onTaskProgress(int id) {
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMenuItemClick(int position) {
    }
}
