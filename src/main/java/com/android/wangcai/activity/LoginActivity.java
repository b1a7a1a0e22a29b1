/*
 * Login screen that checks a phone number and password, either against a password saved on the
 * device for that number or, when none is saved, through a background server request. onCreate
 * reads the launch type from the intent before building the views, because the title bar depends
 * on it. A click on the login button runs validateInput, then attemptLogin. Both a local match and
 * a zero status from the server end in onLoginSuccess, which stores the account and then either
 * opens MainActivity or returns RESULT_OK. The retrieve-password screen is opened for a result
 * that refills the phone field.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.parser.GenericInfoParser;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.request.UserLoginRequest;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.PhoneValidator;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面。包括“忘记密码”的操作。
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		RequestTask.RequestListener, TitleBarLayout.TitleBarCallback {

	/** 此字段用来区别登录操作是由main activity还是启动页发起. */
	public static final String EXTRA_TYPE = "type";
	/** 由主页启动登录. */
	public static final int TYPE_FROM_MAIN = 0;
	/** 由启动页启动登录. */
	public static final int TYPE_LAUNCH = 1;

	/** 登录类型，由main activity启动还是由启动页启动. */
	private int loginType;

	/** 电话号码编辑框 */
	private EditText phoneEdit;
	/** 密码编辑框 */
	private EditText pwdEdit;
	/** "忘记密码"提示 */
	private LinearLayout retrievePwdHintLayout;

	/** 忘记密码独立页面请求码 */
	private static final int REQUEST_RETRIEVE_PWD = 1111;

	/**
	 * Created lazily by showProgress and dropped by dismissProgress, so every request after a
	 * dismissal builds a fresh dialog.
	 */
	private ProgressDialog progressDialog;

	/** 登录请求 */
	private RequestTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);

		// Must run before initViews, which reads loginType to decide whether the back button is
		// shown.
		readIntent();

		initViews();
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

	private void readIntent() {
		Intent intent = getIntent();
		// A missing extra counts as TYPE_FROM_MAIN, so only callers that pass TYPE_LAUNCH get the
		// start-page behaviour.
		this.loginType = intent.getIntExtra(EXTRA_TYPE, TYPE_FROM_MAIN);
	}

	private void initViews() {
		TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.login_layout_title_layout);
		// When started from the start page there is no earlier screen to return to, so the back
		// button is hidden.
		if (loginType == TYPE_LAUNCH) {
			titleLayout.setBackVisible(false);
		} else {
			titleLayout.setBackVisible(true);
		}
		titleLayout.setTitleBarCallback(this);
		titleLayout.setMoreVisible(false);
		titleLayout.setTitleRes(R.string.login);

		retrievePwdHintLayout = (LinearLayout) findViewById(R.id.login_layout_retrieve_pwd_hint_layout);
		phoneEdit = (EditText) findViewById(R.id.login_layout_phone_et);
		pwdEdit = (EditText) findViewById(R.id.login_layout_pwd_et);
		Button loginBtn = (Button) findViewById(R.id.login_layout_login_btn);
		TextView forgetPwd = (TextView) findViewById(R.id.login_layout_retrieve_pwd_tv);

		loginBtn.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);

		// 默认隐藏
		this.retrievePwdHintLayout.setVisibility(View.INVISIBLE);

		// 读取上一次保存的电话号码，方便用户输入
		String phoneNum = PreferenceStore.getPhoneNum(this);
		// Prefills the number stored by saveAccount on the last successful login.
		phoneEdit.setText(phoneNum);
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// The user cannot cancel the dialog; it goes away only through dismissProgress when
			// the task reports a result or a failure.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);

			progressDialog.setMessage(this
					.getString(R.string.submiting_please_wait));
		}
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			// Only a showing dialog is dismissed and released; one that was built but is hidden
			// stays and is reused by showProgress.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * 验证用户输入的电话号码和密码。
	 * 
	 * @return 有效返回true，无效返回false
	 */
	private boolean validateInput() {
		String phone = phoneEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();

		// Checks run in a fixed order and only the first failure is toasted; for example, an empty
		// phone with an empty password shows only the phone prompt.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.please_input_your_phone,
					Toast.LENGTH_SHORT).show();
		} else if (!PhoneValidator.isValidPhone(phone)) {
			Toast.makeText(this, R.string.please_input_valid_phone,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.please_input_password,
					Toast.LENGTH_SHORT).show();
		} else if (!PhoneValidator.isValidPassword(pwd)) {
			Toast.makeText(this, R.string.password_invalid_hint,
					Toast.LENGTH_SHORT).show();
		} else {
			// Reached only when all four checks pass; every other branch falls through to return
			// false.
			return true;
		}

		return false;
	}

	private void attemptLogin() {
		if (validateInput()) {
			// 判断当前手机号是否已经有一组密码
			String localPwd = PreferenceStore.getEncryptedString(this,
					phoneEdit.getText().toString());
			// The stored value is keyed by the phone number, so a number with no saved password
			// goes to the server and a known number is checked offline.
			if (TextUtils.isEmpty(localPwd)) {
				// 用户未曾登录过，进入服务器验证
				showProgress();
				UserLoginRequest loginRequest = new UserLoginRequest(phoneEdit
						.getText().toString(), pwdEdit.getText().toString());

				// Task id 1 is what onTaskResult matches on; the request runs on a plain thread
				// and reports back to this activity as its listener.
				this.loginTask = new RequestTask(this, loginRequest, 1);
				this.loginTask.setListener(this);
				new Thread(this.loginTask).start();
			} else {
				// 对比和本地密码是否相同
				String enterPwd = pwdEdit.getText().toString();
				// With a saved password the server is never contacted; a mismatch only shows an
				// error toast.
				if (enterPwd.equals(localPwd)) {
					onLoginSuccess();
				} else {
					Toast.makeText(this, R.string.phone_or_pwd_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void onLoginSuccess() {
		// 保存本次设置的电话号码和密码
		PreferenceStore.saveAccount(this, phoneEdit.getText().toString(),
				pwdEdit.getText().toString());
		// Storing the password under the phone number is what lets the next attemptLogin for this
		// number skip the server.
		PreferenceStore.putEncryptedString(this, phoneEdit.getText().toString(),
				pwdEdit.getText().toString());
		if (loginType == TYPE_LAUNCH) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			// Opened from the main screen, the caller gets RESULT_OK; opened from the start page,
			// MainActivity is started instead.
			this.setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onTaskResult(int task, TaskResult result) {
		if (task == 1) {
			dismissProgress();
			GenericInfoParser parser = (GenericInfoParser) result.getData();
			// A non-zero status is a failure: the server's message is shown when it is present,
			// otherwise the generic request-failed text.
			if (parser.getStatus() != 0) {
				String description = parser.getMessage();
				if (TextUtils.isEmpty(description)) {
					Toast.makeText(this, R.string.request_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, description, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT)
						.show();

				onLoginSuccess();
			}
		}
	}

	@Override
	public void onTaskFailed(int task) {
		Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT)
				.show();
		// Dismissing here lets the user press login again after a failed request.
		dismissProgress();
	}

	@Override
	public void onTaskProgress(int task) {
		// do nothing
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_layout_retrieve_pwd_tv:
			// 进入找回密码页面，接收一个返回值
			Intent retrieveIntent = new Intent(this, RetrievePwdActivity.class);
			startActivityForResult(retrieveIntent, REQUEST_RETRIEVE_PWD);
			break;
		case R.id.login_layout_login_btn:
			attemptLogin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a login still in flight and clears its listener, so the task no longer holds a
		// reference to this activity.
		if (this.loginTask != null) {
			this.loginTask.cancel();
			this.loginTask.setListener(null);
			this.loginTask = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_RETRIEVE_PWD) {
			// “忘记密码”页面
			if (resultCode == RESULT_OK && data != null) {
				String resultPhone = data.getStringExtra("phone");
				this.phoneEdit.setText(resultPhone);
				this.retrievePwdHintLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int position) {
	}

}
