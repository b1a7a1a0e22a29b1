/*
 * Touch listener that returns false for every event, so touches pass on to the WebView's own
 * handling unchanged.
 */
package com.android.wangcai.fragment;

import android.view.MotionEvent;
import android.view.View;

class BrowserTouchListener implements View.OnTouchListener {

	private final BrowserFragment browser;
    BrowserTouchListener(BrowserFragment browser) {
        this.browser = browser;
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}

}
