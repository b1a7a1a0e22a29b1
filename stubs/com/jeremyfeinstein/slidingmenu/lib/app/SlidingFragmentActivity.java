/*
 * Stand-in for the SlidingMenu library's activity base
 * (com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity), which no package registry serves;
 * written from the app's own calls. A FragmentActivity whose window content is a SlidingMenu:
 * setBehindContentView(layout) fills the menu, setContentView(layout) fills the content and puts the
 * SlidingMenu into the window. onCreate sets no window content (the app calls requestWindowFeature after
 * it), and no key is intercepted: BACK goes to the activity as usual.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A missing setBehindContentView or setContentView call goes unchecked here. The library's
 * SlidingFragmentActivity throws IllegalStateException in onPostCreate when either call was not
 * made.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean menuInWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(int layoutResID) {
		View content = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
		slidingMenu.setContent(content);
		if (!menuInWindow) {
			menuInWindow = true;
			super.setContentView(slidingMenu);
		}
	}
}
