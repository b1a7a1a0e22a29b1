/*
 * Handles title bar callbacks. Back closes the owner's activity, and menu items do nothing.
 */
package com.android.wangcai.fragment;

import com.android.wangcai.widget.TitleBarLayout;

class TitleBarBackListener implements TitleBarLayout.TitleBarCallback {
	final TermsOfUseFragment owner;

	TitleBarBackListener(TermsOfUseFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onMenuItemClick(int menuId) {
	}

	@Override
	public void onBackClick() {
		owner.activity.finish();
	}
}
