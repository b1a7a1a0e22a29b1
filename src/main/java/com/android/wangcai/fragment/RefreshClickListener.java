/*
 * Refresh button handler: reloads the current page and switches the overlay to its loading state,
 * which also clears the failure flag.
 */
package com.android.wangcai.fragment;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    private final BrowserFragment browser;
    RefreshClickListener(BrowserFragment browser) {
        this.browser = browser;
    }
    @Override
    public void onClick(View view) {
        browser.webView.reload();
        browser.showLoadState(true);
    }
}
