/*
 * Loads a list of financial services through a request on a background thread and shows them in a
 * grid. A WaitView covers the loading, failure and empty states and holds a retry listener that
 * receives this activity. loadServices starts a RequestTask for a BusinessInfoRequest with task id
 * 0 and registers this activity as its listener. onTaskResult and onTaskFailed then switch between
 * the grid and the wait view.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.adapter.FinancialServicesAdapter;
import com.android.wangcai.model.FinancialServicesModel;
import com.android.wangcai.parser.BusinessInfoParser;
import com.android.wangcai.request.BusinessInfoRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.Logger;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @ClassName: FinancialServicesActivity
 * @Description: 金融服务
 */
public class FinancialServicesActivity extends Activity implements RequestTask.RequestListener, TitleBarLayout.TitleBarCallback
{
	private WaitView waitView;
	private GridView serviceGrid;
	/**
	 * The last started task; each loadServices call replaces it with a new one.
	 */
	private RequestTask loader = null;
	
	/**
	 * @Title: start
	 * @Description: 启动金融服务界面
	 */
	public static void start(Context context)
	{
		Intent intent = new Intent(context, FinancialServicesActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financial_services_layout);
		initTitleBar();
		initViews();
		loadServices();
	}
	
	@Override
    protected void onPause() 
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
	
	/**
     * @Title: initTitleBar
     * @Description: 初始化标题栏
     */
    private void initTitleBar() 
    {
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewById(R.id.financial_services_title_layout);
        titleBarLayout.setBackVisible(true);
        titleBarLayout.setTitle(getString(R.string.financial_services_title));
        titleBarLayout.setTitleBarCallback(this);
        titleBarLayout.setMoreVisible(false);
    }
    
    private void initViews()
    {
    	waitView = (WaitView) findViewById(R.id.financial_services_waitview);
		serviceGrid = (GridView) findViewById(R.id.financial_services_gridview);
		waitView.setCallback(new FinancialServicesRetryListener(this));
    	// Sets the loading state before loadServices runs, so the grid is hidden from the start.
    	waitView.showLoadingAndHide(serviceGrid);
    }
    
    final void loadServices()
    {
    	serviceGrid.setVisibility(View.GONE);
        waitView.showLoading();
        // 启动任务
        BusinessInfoRequest request = new BusinessInfoRequest(this);
        // Task id 0 must match the taskid checks in onTaskResult and onTaskFailed.
        loader = new RequestTask(this, request, 0);
        loader.setListener(this);
        // The request runs on its own new thread, and its outcome comes back through the listener
        // callbacks below.
        new Thread(loader).start();
    }
    
	/**
     * 返回事件的处理
     */
	@Override
	public void onBackClick()
	{
		finish();
	}

	/**
     * 菜单点击事件
     */
	@Override
	public void onMenuItemClick(int id)
	{
	}

	@Override
	public void onTaskProgress(int taskid){}

	/**
     * @Title: onTaskResult
     * @Description: 任务运行完毕
     */
    @Override
    public void onTaskResult(int taskid, TaskResult result) 
    {
    	Logger.debug(getLocalClassName(), "onTaskRunSuccessful");
    	if (taskid == 0)
    	{
    		// The task data is cast to BusinessInfoParser, so the request must produce that parser
    		// as its result. Any status other than 0 counts as failure: the parser's message is
    		// shown if present, otherwise the generic request-failed text, and the wait view
    		// switches to its failed state.
    		BusinessInfoParser parser = (BusinessInfoParser) result.getData();
            if (parser.getStatus() != 0) 
            {
                String message = parser.getMessage();
                if (TextUtils.isEmpty(message)) 
                {
                    Toast.makeText(this, R.string.request_failed,
                            Toast.LENGTH_SHORT).show();
                } 
                else 
                {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                waitView.showLoadFailed();
            } 
            else 
            {
            	List<FinancialServicesModel> list = parser.getBusinesses();
            	// A null or empty list means there are no services, so the empty text is shown
            	// instead of the grid.
            	if (list == null || list.size() == 0)
            	{
            		serviceGrid.setVisibility(View.GONE);
                    waitView.setVisibility(View.VISIBLE);
                    waitView.showErrorText(getString(R.string.no_financial_services));
            	}
            	else
            	{
            		serviceGrid.setVisibility(View.VISIBLE);
                    waitView.setVisibility(View.GONE);
                    FinancialServicesAdapter adapter = new FinancialServicesAdapter(this, list);
                	serviceGrid.setAdapter(adapter);
                	// The click listener gets the same list the adapter shows, so a tapped
                	// position indexes the matching service.
                	serviceGrid.setOnItemClickListener(new FinancialServicesItemClickListener(this, list));
            	}
            }
    	}
    }

    /**
     * @Title: onTaskFailed
     * @Description: 任务运行失败
     */
    @Override
    public void onTaskFailed(int taskid) 
    {
    	// Failure resets the views only for task 0; other task ids are ignored.
    	if (taskid == 0)
    	{
    		serviceGrid.setVisibility(View.GONE);
    		waitView.showLoadFailed(); 
    		Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
    	}
    }
}
