/*
 * Lets the user request a password reset for a phone number. Tapping submit validates the number,
 * shows a blocking progress dialog and runs a LostPwdRequest through a RequestTask on a new
 * thread. The task reports back through onTaskResult or onTaskFailed with the request code it was
 * given. A zero status in the ResetPwdParser result returns the phone number to the caller with
 * RESULT_OK and closes the screen. Any other status shows the server's message or a generic
 * failure. onDestroy cancels a running task and removes its listener, so results no longer reach
 * this activity.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.parser.ResetPwdParser;
import com.android.wangcai.request.LostPwdRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.PhoneValidator;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class RetrievePwdActivity extends Activity implements OnClickListener,
		RequestTask.RequestListener, TitleBarLayout.TitleBarCallback {

	/**
	 * Key under which the submitted phone number is returned to the caller in the result intent.
	 */
	public static final String PHONE_EXTRA = "phone";
	private EditText phoneInput;
	private ProgressDialog progressDialog;
	private RequestTask requestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.retrieve_pwd_layout);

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
		TitleBarLayout titleBar = (TitleBarLayout)findViewById(R.id.retrieve_pwd_layout_title_layout);
		titleBar.setBackVisible(true);
		titleBar.setMoreVisible(false);
		titleBar.setTitleBarCallback(this);
		titleBar.setTitleRes(R.string.forget_password);
		
		phoneInput = (EditText) findViewById(R.id.retrieve_pwd_layout_phone_et);

		Button submitBtn = (Button) findViewById(R.id.retrieve_pwd_layout_btn);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling alone would keep this activity set as the listener, so the listener is also
		// cleared and the reference dropped.
		if (requestTask != null) {
			requestTask.cancel();
			requestTask.setListener(null);
			requestTask = null;
		}
	}

	/**
	 * The empty check runs first so empty input gets its own prompt. Only non-empty text reaches
	 * PhoneValidator.
	 */
	private boolean validatePhone() {
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.please_input_your_phone,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!PhoneValidator.isValidPhone(phone)) {
			Toast.makeText(this, R.string.please_input_valid_phone,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Back and outside touches cannot cancel the dialog, so it stays up until hideProgress runs
	 * from a task callback.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog
					.setMessage(getString(R.string.submiting_please_wait));
		}
		progressDialog.show();
	}

	/**
	 * Dismisses and drops the dialog only when it is showing, so the next showProgress builds a
	 * fresh one.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Validation failures return before any dialog or task is created, so nothing needs undoing.
	 */
	private void submitRequest() {
		if (!validatePhone()) {
			return;
		}

		showProgress();
		LostPwdRequest request = new LostPwdRequest(phoneInput.getText()
				.toString());
		// Request code 1 must match the check in onTaskResult, or the result is ignored.
		requestTask = new RequestTask(this, request, 1);
		requestTask.setListener(this);

		new Thread(requestTask).start();
	}

	/**
	 * Returns the phone field's text under PHONE_EXTRA with RESULT_OK, then closes the screen.
	 */
	private void finishWithPhone() {
		Intent intent = new Intent();
		intent.putExtra(PHONE_EXTRA, phoneInput.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrieve_pwd_layout_btn:
			submitRequest();
			break;
		}
	}

	@Override
	public void onTaskResult(int code, TaskResult result) {
		if (code == 1) {
			// The dialog is hidden before the status check, so it goes away on failure as well as
			// success.
			hideProgress();
			ResetPwdParser parser = (ResetPwdParser) result.getData();
			// A nonzero status counts as failure. The server message is shown if present,
			// otherwise the generic failure text, and the screen stays open for another attempt.
			if (parser.getStatus() != 0) {
				String msg = parser.getMessage();
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(this, R.string.request_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
				return;
			}

			Toast.makeText(this, R.string.request_success, Toast.LENGTH_SHORT)
					.show();
			finishWithPhone();
		}
	}

	@Override
	public void onTaskFailed(int code) {
		// Shows the failure toast and hides the dialog for any request code.
		Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT)
				.show();
		hideProgress();
	}

	@Override
	public void onTaskProgress(int code) {
		
	}

	@Override
	public void onBackClick() {
		finish();
		
	}

	@Override
	public void onMenuItemClick(int postion) {
		
	}
}
