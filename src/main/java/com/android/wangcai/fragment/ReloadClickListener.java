/*
 * Reloads the page, shows the loading state and clears the load-failed flag.
 */
package com.android.wangcai.fragment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final TermsOfUseFragment owner;

	ReloadClickListener(TermsOfUseFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		owner.webView.reload();
		owner.showLoading(true);
		owner.loadFailed = false;
	}
}
