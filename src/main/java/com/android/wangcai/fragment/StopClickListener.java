/*
 * Stop button handler: halts loading in the fragment's WebView; the button is shown in
 * onPageStarted and hidden in onPageFinished.
 */
package com.android.wangcai.fragment;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    private final BrowserFragment browser;
    StopClickListener(BrowserFragment browser) {
        this.browser = browser;
    }
    @Override
    public void onClick(View view) {
        browser.webView.stopLoading();
    }
}
