/*
 * Each start-up request runs on its own thread with a WelcomeRequestListener that holds the
 * application context, not this activity. Their results are therefore stored even after the
 * welcome delay has moved the user on. The requests start together and may finish in any order;
 * only the task id tells the listener which response type it has received.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.android.wangcai.R;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.BankStorage;
import com.android.wangcai.database.MatchRuleDao;
import com.android.wangcai.database.ServiceTypeDao;
import com.android.wangcai.request.AutoRegisterRequest;
import com.android.wangcai.request.BankServiceTypeRequest;
import com.android.wangcai.request.BanksInfoRequest;
import com.android.wangcai.request.BanksServiceRequest;
import com.android.wangcai.request.MatchRuleRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.service.MenuItemUpdateService;
import com.android.wangcai.service.RepaymentWarnService;
import com.android.wangcai.service.SmsContentWatcherService;
import com.android.wangcai.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动界面。显示欢迎页，启动短信监听与还款提醒的定时器，注册设备并更新配置，
 * 然后由 WelcomeNavigationRunnable 进入下一个界面。
 */
public class WelcomeActivity extends Activity {

    /**
     * Task ids shared with WelcomeRequestListener, which casts each response by its id, so every
     * id must stay paired with the request type started for it.
     */
    static final int TASK_AUTO_REGISTER = 0;
    static final int TASK_BANKS = 1;
    static final int TASK_BANK_SERVICES = 2;
    static final int TASK_SERVICE_TYPES = 3;
    static final int TASK_MATCH_RULE = 4;

    /**
     * A fixed welcome time that does not depend on how long the requests take.
     */
    private static final int WELCOME_DELAY_MS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_layout);

        // The alarms, the service and the request listeners all get the application context, so
        // none of them references this screen.
        Context context = getApplicationContext();
        SmsContentWatcherService.scheduleAlarm(context, 0);
        RepaymentWarnService.scheduleAlarm(context, 0);
        startService(new Intent(context, MenuItemUpdateService.class));
        startRequests(context);

        // The Handler is created on the main thread in onCreate, so navigation runs on the UI
        // thread after WELCOME_DELAY_MS, whether or not the requests have returned.
        new Handler().postDelayed(new WelcomeNavigationRunnable(this), WELCOME_DELAY_MS);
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
     * A device without an id registers first. Each config request sends the version stored
     * locally; the server answers with data only when it has a newer one.
     */
    private void startRequests(Context context) {
        // Registration starts alongside the config requests, not before them; none of them waits
        // for it.
        if (!PreferenceStore.hasDeviceId(context)) {
            startRequest(context, new AutoRegisterRequest(), TASK_AUTO_REGISTER);
        }
        startRequest(context, new BanksInfoRequest(
                BankStorage.getInstance(context).getStoredVersion()), TASK_BANKS);
        startRequest(context, new BanksServiceRequest(
                BankServiceDao.getInstance(context).getVersion()), TASK_BANK_SERVICES);
        startRequest(context, new BankServiceTypeRequest(
                ServiceTypeDao.getInstance(context).getVersion()), TASK_SERVICE_TYPES);
        startRequest(context, new MatchRuleRequest(
                MatchRuleDao.getInstance(context).queryVersion()), TASK_MATCH_RULE);
    }

    /**
     * Starts one request with a fresh listener; nothing keeps the task, so it can't be cancelled
     * from here.
     */
    private void startRequest(Context context, TaskResult request, int taskId) {
        RequestTask task = new RequestTask(context, request, taskId);
        task.setListener(new WelcomeRequestListener(context));
        new Thread(task).start();
    }
}
