/*
 * Shows one message's title and body, taken from intent extras, and on closing can send the user
 * back to the main screen. When launched with FINISH_TO_MAIN, finish first brings MainActivity
 * forward if the application reports it alive, or opens WelcomeActivity if not, and then closes
 * itself.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.WangcaiApplication;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class MsgContentActivity extends Activity implements TitleBarLayout.TitleBarCallback {

	// 传入的参数
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	/**
	 * When this extra is absent, finishType stays FINISH_NORMAL and closing just returns to the
	 * previous screen.
	 */
	public static final String EXTRA_FINISH_TYPE = "finishType";

	public static final int FINISH_NORMAL = 0;
	public static final int FINISH_TO_MAIN = 1;

	private String titleText;
	private String contentText;
	private int finishType = FINISH_NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_content_layout);

		readIntent();

		initTitleBar();
		fillViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);		
	}

	private void readIntent() {
		Intent intent = getIntent();
		this.titleText = intent.getStringExtra(EXTRA_TITLE);
		this.contentText = intent.getStringExtra(EXTRA_CONTENT);
		this.finishType = intent.getIntExtra(EXTRA_FINISH_TYPE, FINISH_NORMAL);

		if (TextUtils.isEmpty(contentText)) {
			// A missing or empty body is replaced with fixed placeholder text, so the content view
			// is never blank.
			contentText = "内容无效！";
		}
	}

	private void initTitleBar() {
		TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.msg_content_title_layout);
		titleLayout.setBackVisible(true);
		titleLayout.setMoreVisible(false);
		titleLayout.setTitleRes(R.string.message);
		titleLayout.setTitleBarCallback(this);
	}

	private void fillViews() {
		TextView title = (TextView) findViewById(R.id.msg_content_title_tv);
		TextView content = (TextView) findViewById(R.id.msg_content_tv);

		title.setText(this.titleText);
		// The leading spaces indent the first line of the body text.
		content.setText("        " + this.contentText);
	}

	@Override
	public void finish() {
		// Every close path goes through finish, including the title bar's back button and the
		// system back key, so the redirect applies to all of them.
		if (this.finishType == FINISH_TO_MAIN) {
			// 返回主页
			boolean mainLive = ((WangcaiApplication) this.getApplication()).isMainActivityAlive();
			if (mainLive) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(this, MainActivity.class);
				// With these flags the launcher-style intent brings the existing main task forward
				// rather than starting from this screen's task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, WelcomeActivity.class));
			}
		}
		super.finish();
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int position) {

	}

}
