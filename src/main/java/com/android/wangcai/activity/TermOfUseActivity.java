/*
 * Shows a terms-of-use page by hosting a TermsOfUseFragment built from the URL and title passed in
 * the launch intent. start packs both values as extras, and onCreate reads them back. The fragment
 * is added only on a first creation.
 */
package com.android.wangcai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.wangcai.fragment.TermsOfUseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能描述：使用条款详情页
 * 
 */
public class TermOfUseActivity extends FragmentActivity {
	/**
	 * Keys shared by start and onCreate; both methods must use the same strings.
	 */
	private static final String EXTRA_URL = "extra_url";
	private static final String EXTRA_TITLE = "extra_title";

	private String url;
	private String title;

	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, TermOfUseActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getStringExtra returns null for an extra that is missing, and that null is passed on to
		// the fragment.
		url = intent.getStringExtra(EXTRA_URL);
		title = intent.getStringExtra(EXTRA_TITLE);
		// A recreated activity keeps the fragment restored from its saved state.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// android.R.id.content is the window's root content view, so this activity needs no
			// layout of its own.
			fragmentTransaction.add(android.R.id.content,
					TermsOfUseFragment.newInstance(this.url, this.title));
			fragmentTransaction.commit();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
