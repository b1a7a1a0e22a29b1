/*
 * Shows the about screen: it inflates the layout, sets up a title bar with only a back button, and
 * fills in the installed version name. Back clicks on the title bar come in through the callback
 * and close the screen. Resume and pause are reported in pairs to the Umeng analytics agent.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 */
public class AboutUsActivity extends Activity implements TitleBarLayout.TitleBarCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		initTitleBar();
		showVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showVersion() {
		TextView versionText = findViewById(R.id.software_version);

		PackageInfo info = null;
		// Reads this app's own package info; if the lookup fails, the exception is only printed
		// and the text view keeps whatever text the layout gave it.
		try {
			info = getPackageManager()
					.getPackageInfo(
							this.getApplication().getPackageName(),
							0);
			if (null != info) {
				versionText.setText(getString(
						R.string.software_version_text,
						info.versionName));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initTitleBar() {
		TitleBarLayout titleBar = findViewById(R.id.bank_title_layout);
		titleBar.setBackVisible(true);
		titleBar.setTitle(getString(R.string.about_us));
		titleBar.setTitleBarCallback(this);
		titleBar.setMoreVisible(false);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, AboutUsActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int index) {

	}
}
