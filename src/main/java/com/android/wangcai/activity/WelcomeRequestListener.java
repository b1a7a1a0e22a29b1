/*
 * Receives the outcome of one start-up request. When the status is 0, it casts the response by
 * task id and has it save itself through the stored context. Non-zero statuses, failures and
 * progress events are ignored. The cast relies on WelcomeActivity pairing each task id with the
 * request whose response has that type.
 */
package com.android.wangcai.activity;

import android.content.Context;

import com.android.wangcai.database.MatchRuleDao;
import com.android.wangcai.parser.ApiResponse;
import com.android.wangcai.parser.AutoRegisterResponse;
import com.android.wangcai.parser.BankServiceResponse;
import com.android.wangcai.parser.BankServiceTypeResponse;
import com.android.wangcai.parser.BanksInfoResponse;
import com.android.wangcai.parser.MatchRuleParser;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;

/**
 * Stores what the start-up requests of WelcomeActivity bring back. A failed request changes
 * nothing; the next start asks again.
 */
class WelcomeRequestListener implements RequestTask.RequestListener {
    final Context context;

    WelcomeRequestListener(Context context) {
        this.context = context;
    }

    @Override
    public void onTaskResult(int id, TaskResult result) {
        ApiResponse response = result.getData();
        // The status is checked before the switch, so nothing is cast or saved unless the server
        // reported success.
        if (response.getStatus() != 0) {
            return;
        }
        // An id that matches no case falls through the switch and nothing is saved.
        switch (id) {
            case WelcomeActivity.TASK_AUTO_REGISTER:
                ((AutoRegisterResponse) response).save(context);
                break;
            case WelcomeActivity.TASK_BANKS:
                ((BanksInfoResponse) response).save(context);
                break;
            case WelcomeActivity.TASK_BANK_SERVICES:
                ((BankServiceResponse) response).save(context);
                break;
            case WelcomeActivity.TASK_SERVICE_TYPES:
                ((BankServiceTypeResponse) response).save(context);
                break;
            case WelcomeActivity.TASK_MATCH_RULE:
                // A client whose rule is current gets no rule back.
                MatchRuleParser parser = (MatchRuleParser) response;
                // The rule and its config version are saved together, so the version queried on
                // the next start matches the stored rule.
                if (parser.getMatchRule() != null) {
                    MatchRuleDao.getInstance(context).saveRule(parser.getMatchRule(),
                            parser.getConfigVersion());
                }
                break;
        }
    }

    @Override
    public void onTaskFailed(int id) {
    }

    @Override
    public void onTaskProgress(int id) {
    }
}
