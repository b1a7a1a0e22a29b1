/*
 * Go-forward button handler: moves the fragment's WebView one entry forward in its history; with
 * no forward entry the click does nothing.
 */
package com.android.wangcai.fragment;

import android.view.View;

class GoForwardClickListener implements View.OnClickListener {
    private final BrowserFragment browser;
    GoForwardClickListener(BrowserFragment browser) {
        this.browser = browser;
    }
    @Override
    public void onClick(View view) {
        if (browser.webView.canGoForward()) {
            browser.webView.goForward();
        }
    }
}
