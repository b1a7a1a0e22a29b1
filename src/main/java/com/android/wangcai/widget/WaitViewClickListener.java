package com.android.wangcai.widget;

import android.view.View;

import com.android.wangcai.R;

class WaitViewClickListener implements View.OnClickListener {
    final WaitView waitView;

    WaitViewClickListener(WaitView waitView) {
        this.waitView = waitView;
    }

    @Override
    public void onClick(View v) {
        // Retry happens only when a callback is set. The view listener is cleared before onRetry,
        // so taps do nothing until showError sets it again. Text style switches to match
        // showLoading.
        if(waitView.callback != null) {
            waitView.progressBar.setVisibility(View.VISIBLE);
            waitView.messageText.setText(R.string.loading_wait);
            waitView.setOnClickListener(null);
            waitView.messageText.setTextColor(waitView.getResources().getColor(R.color.progress_tip_textcolor));
            waitView.messageText.setTextSize(14);
            waitView.callback.onRetry(v);
        }
    }
}
