/*
 * Registration screen that sends two requests, each on a fresh thread, told apart by task id in
 * onTaskResult and onTaskFailed. Get-code validates the phone and sends a VerCodeRequest; a
 * status-0 answer starts a one-second countdown that keeps the button disabled. Confirm validates
 * all three fields and sends a SetPwdRequest behind a dialog that can't be dismissed. Each new
 * request cancels the previous one, so at most one reports back. A successful submit stores the
 * account and finishes with RESULT_OK, and a successful login in LoginActivity finishes the same
 * way.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.request.SetPwdRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.request.VerCodeRequest;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.PhoneValidator;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册/设置密码保护：手机号、短信验证码和密码。成功后保存手机号和密码，并以RESULT_OK返回。
 */
public class UserRegisterActivity extends Activity implements View.OnClickListener,
		RequestTask.RequestListener, TitleBarLayout.TitleBarCallback {

	/** 获取验证码请求 */
	private static final int TASK_VER_CODE = 1;
	/** 设置密码请求 */
	private static final int TASK_SET_PWD = 2;
	/** 已有账号登录的请求码 */
	private static final int REQUEST_LOGIN = 1;

	private EditText phoneEdit;
	private EditText verCodeEdit;
	private EditText pwdEdit;
	private ProgressBar codeProgress;
	/**
	 * Package-visible, like countdownTimer and resetCodeButton, so UserRegisterCountdownHandler in
	 * the same package can reach it.
	 */
	Button getCodeButton;

	/** 重新获取验证码前的倒计时，由UserRegisterCountdownHandler停止 */
	Timer countdownTimer;
	/**
	 * Created along with the activity; the timer task only sends message 0 to it and never touches
	 * views itself.
	 */
	private UserRegisterCountdownHandler countdownHandler = new UserRegisterCountdownHandler(this);

	private ProgressDialog progressDialog;
	/**
	 * The request in flight, or null: startTask replaces it and cancelTask clears it.
	 */
	private RequestTask requestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature because window features can't be requested once content
		// has been set.
		setContentView(R.layout.pwd_protection_registe_layout);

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

	private void initViews() {
		TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.pwd_protection_registe_title_layout);
		titleLayout.setBackVisible(true);
		titleLayout.setMoreVisible(false);
		titleLayout.setTitleRes(R.string.user_register);
		titleLayout.setTitleBarCallback(this);

		phoneEdit = (EditText) findViewById(R.id.pwd_protection_registe_phone_et);
		verCodeEdit = (EditText) findViewById(R.id.pwd_protection_registe_vercode_et);
		pwdEdit = (EditText) findViewById(R.id.pwd_protection_registe_pwd_et);
		codeProgress = (ProgressBar) findViewById(R.id.pwd_protection_registe_progress_bar);
		getCodeButton = (Button) findViewById(R.id.pwd_protection_registe_get_vercode_btn);

		getCodeButton.setOnClickListener(this);
		findViewById(R.id.pwd_protection_registe_confirm_btn).setOnClickListener(this);
		findViewById(R.id.pwd_protection_registe_policy_tv).setOnClickListener(this);
		findViewById(R.id.pwd_protection_registe_login_tv).setOnClickListener(this);

		// Prefills the phone field with the stored number, so a returning user only enters the
		// code and password.
		phoneEdit.setText(PreferenceStore.getPhoneNum(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown first, so its timer thread sends no more messages once the screen is
		// gone, and then cancels any pending request.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		cancelTask();
	}

	/**
	 * Cancels the current request and clears its listener before dropping it; does nothing when no
	 * request exists.
	 */
	private void cancelTask() {
		if (requestTask != null) {
			requestTask.cancel();
			requestTask.setListener(null);
			requestTask = null;
		}
	}

	/**
	 * Checks emptiness first, then format through PhoneValidator. The first failure shows one
	 * toast and returns false; a passing phone returns true with no toast.
	 */
	private boolean validatePhone() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.please_input_your_phone, Toast.LENGTH_SHORT).show();
		} else if (!PhoneValidator.isValidPhone(phone)) {
			Toast.makeText(this, R.string.please_input_valid_phone, Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Checks in order: phone, code not empty, password not empty, password format. It stops at the
	 * first failure, so only one toast shows; the code is only checked for emptiness.
	 */
	private boolean validateInput() {
		if (!validatePhone()) {
			return false;
		}
		String pwd = pwdEdit.getText().toString();
		if (TextUtils.isEmpty(verCodeEdit.getText().toString())) {
			Toast.makeText(this, R.string.please_input_verification_code, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.please_input_password, Toast.LENGTH_SHORT).show();
		} else if (!PhoneValidator.isValidPassword(pwd)) {
			Toast.makeText(this, R.string.password_invalid_hint, Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Cancelling first means that a quick tap on get-code followed by confirm leaves only the
	 * latest request alive. The result comes back through the RequestListener methods carrying
	 * taskId.
	 */
	private void startTask(TaskResult request, int taskId) {
		cancelTask();
		requestTask = new RequestTask(this, request, taskId);
		requestTask.setListener(this);
		new Thread(requestTask).start();
	}

	private void requestVerCode() {
		if (validatePhone()) {
			// The button stays disabled until the server answers: a failure re-enables it, and a
			// success hands it over to the countdown.
			getCodeButton.setEnabled(false);
			codeProgress.setVisibility(View.VISIBLE);
			startTask(new VerCodeRequest(phoneEdit.getText().toString()), TASK_VER_CODE);
		}
	}

	private void submit() {
		if (validateInput()) {
			// The dialog can't be cancelled, so the user waits until onTaskResult or onTaskFailed
			// hides it.
			showProgress();
			startTask(new SetPwdRequest(phoneEdit.getText().toString(), verCodeEdit.getText().toString(),
					pwdEdit.getText().toString()), TASK_SET_PWD);
		}
	}

	/**
	 * 每秒发一次消息0，由UserRegisterCountdownHandler显示剩余秒数
	 */
	private void startCountdown() {
		// The first tick comes one second after the start and then one every second, until the
		// timer is cancelled.
		getCodeButton.setEnabled(false);
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownHandler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}

	/**
	 * Restores the enabled get-code label; called after a failed code request and reachable from
	 * the countdown handler.
	 */
	void resetCodeButton() {
		getCodeButton.setEnabled(true);
		getCodeButton.setText(R.string.get_sms_verification_code);
	}

	/**
	 * Builds the dialog lazily and reuses it while it exists; back presses and outside taps can't
	 * dismiss it.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.submiting_please_wait));
		}
		progressDialog.show();
	}

	/**
	 * Drops the dialog only when it is showing, so the next showProgress after a hide builds a
	 * fresh one.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Prefers the server's message and falls back to the given string resource when the message is
	 * null or empty.
	 */
	private void showMessage(String message, int defaultRes) {
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, defaultRes, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTaskResult(int task, TaskResult result) {
		// Status 0 means success for both tasks; any other value is shown as an error, using the
		// server's message when there is one.
		int status = result.getData().getStatus();
		String message = result.getData().getMessage();
		if (task == TASK_VER_CODE) {
			codeProgress.setVisibility(View.GONE);
			if (status != 0) {
				showMessage(message, R.string.get_verification_code_failed);
				resetCodeButton();
			} else {
				startCountdown();
			}
		} else if (task == TASK_SET_PWD) {
			hideProgress();
			if (status != 0) {
				showMessage(message, R.string.request_failed);
			} else {
				String phone = phoneEdit.getText().toString();
				String pwd = pwdEdit.getText().toString();
				// Both stores finish before setResult and finish, so they are done by the time the
				// caller receives RESULT_OK.
				PreferenceStore.saveAccount(this, phone, pwd);
				PreferenceStore.putEncryptedString(this, phone, pwd);
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onTaskFailed(int task) {
		// Any task id other than TASK_VER_CODE is treated as the set-password request.
		if (task == TASK_VER_CODE) {
			codeProgress.setVisibility(View.GONE);
			resetCodeButton();
			Toast.makeText(this, R.string.get_verification_code_failed, Toast.LENGTH_SHORT).show();
		} else {
			hideProgress();
			Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTaskProgress(int task) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_protection_registe_get_vercode_btn:
			requestVerCode();
			break;
		case R.id.pwd_protection_registe_confirm_btn:
			submit();
			break;
		// path() replaces whatever path the server URL has, so the terms page is always taken from
		// the root of the server's host.
		case R.id.pwd_protection_registe_policy_tv:
			// 使用条款页面由服务器提供
			String termsUrl = Uri.parse(RequestTask.getServerUrl()).buildUpon()
					.path("page/terms.html").build().toString();
			TermOfUseActivity.start(this, termsUrl, getString(R.string.term_use_title));
			break;
		case R.id.pwd_protection_registe_login_tv:
			// 已有账号，登录成功后同样返回RESULT_OK
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login closes this screen; a cancelled login returns here to
		// registration.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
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
