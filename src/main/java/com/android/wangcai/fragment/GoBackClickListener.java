/*
 * Go-back button handler: moves the fragment's WebView one entry back in its history, and does
 * nothing when there is none.
 */
package com.android.wangcai.fragment;

import android.view.View;

class GoBackClickListener implements View.OnClickListener {
    private final BrowserFragment browser;
    GoBackClickListener(BrowserFragment browser) {
        this.browser = browser;
    }
    @Override
    public void onClick(View view) {
        if (browser.webView.canGoBack()) {
            browser.webView.goBack();
        }
    }
}
