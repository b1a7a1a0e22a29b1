/*
 * Retry click handler for BrowserFragment: it reloads the WebView, shows the loading state and
 * clears the fragment's failure flag.
 */
package com.android.wangcai.fragment;

import android.view.View;

class BrowserReloadClickListener implements View.OnClickListener {
    private final BrowserFragment browser;
    BrowserReloadClickListener(BrowserFragment browser) {
        this.browser = browser;
    }
    @Override
    public void onClick(View view) {
        // Reached only from the retry overlay, which is clickable only after a failed load.
        browser.webView.reload();
        browser.showLoadState(true);
        
        browser.loadFailed = false;
    }
}
