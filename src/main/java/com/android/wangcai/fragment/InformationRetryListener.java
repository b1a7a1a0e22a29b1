package com.android.wangcai.fragment;

import android.view.View;

import com.android.wangcai.widget.WaitView;

/**
 * Retry from the failure page reloads the current page in refresh mode, asking for fresh data (time
 * 1).
 */
class InformationRetryListener implements WaitView.WaitViewCallback {

    final InformationFragment fragment;

    InformationRetryListener(InformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry(View view) {
        fragment.loadData(true,fragment.page,1);
        fragment.fromCache = false;
    }

}
