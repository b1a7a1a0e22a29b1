/*
 * Lets a user change the account password. The form is validated locally, a ChangePwdRequest is
 * run by a RequestTask on a new thread, and the outcome returns through the RequestListener
 * callbacks. A progress dialog covers the wait, and both the result and the failure callback hide
 * it. A status of 0 saves the new password locally and closes the screen; otherwise the server's
 * message, or a generic one, is shown and the form keeps its input.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.parser.ChangePwdResponse;
import com.android.wangcai.request.ChangePwdRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.PhoneValidator;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class ChangePwdActivity extends Activity implements View.OnClickListener,
		RequestTask.RequestListener, TitleBarLayout.TitleBarCallback {

	private EditText phoneEdit, oldPwdEdit, newPwdEdit, confirmPwdEdit;

	private RequestTask requestTask;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pwd_layout);
		bindViews();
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

	private void bindViews() {
		TitleBarLayout titleBarLayout = findViewById(R.id.change_pwd_layout_title_layout);
		titleBarLayout.setBackVisible(true);
		titleBarLayout.setMoreVisible(false);
		titleBarLayout.setTitleRes(R.string.change_passwrod);
		titleBarLayout.setTitleBarCallback(this);

		phoneEdit = findViewById(R.id.change_pwd_layout_phone_et);
		oldPwdEdit = findViewById(R.id.change_pwd_layout_old_pwd_et);
		newPwdEdit = findViewById(R.id.change_pwd_layout_new_pwd_et);
		confirmPwdEdit = findViewById(R.id.change_pwd_layout_confirm_pwd_et);
		Button submitButton = findViewById(R.id.change_pwd_layout_btn);
		submitButton.setOnClickListener(this);

		// Prefills the stored phone number. The user may still edit it, and this matters when the
		// result is saved.
		String phone = PreferenceStore.getPhoneNum(this);
		if (!TextUtils.isEmpty(phone)) {
			phoneEdit.setText(phone);
		}
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// The user cannot dismiss the dialog, so only hideProgress ends it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.submiting_please_wait));
		}

		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Dropping the reference makes showProgress build a fresh dialog next time.
			progressDialog = null;
		}
	}

	/**
	 * Checks the fields top to bottom and stops at the first problem with one toast. The order is:
	 * phone present and valid, old password present and valid, new password present and valid,
	 * then confirmation present and equal to the new password.
	 */
	private boolean validateInput() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.please_input_your_phone,
					Toast.LENGTH_SHORT).show();
		} else if (!PhoneValidator.isValidPhone(phone)) {
			Toast.makeText(this, R.string.please_input_valid_phone,
					Toast.LENGTH_SHORT).show();
		} else {
			String oldPwd = oldPwdEdit.getText().toString();
			if (TextUtils.isEmpty(oldPwd)) {
				Toast.makeText(this, R.string.please_input_old_password,
						Toast.LENGTH_SHORT).show();
			} else if (!PhoneValidator.isValidPassword(oldPwd)) {
				Toast.makeText(this, R.string.please_input_valid_password,
						Toast.LENGTH_SHORT).show();
			} else {
				String newPwd = newPwdEdit.getText().toString();
				if (TextUtils.isEmpty(newPwd)) {
					Toast.makeText(this, R.string.please_input_new_password,
							Toast.LENGTH_SHORT).show();
				} else if (!PhoneValidator.isValidPassword(newPwd)) {
					Toast.makeText(this, R.string.please_input_valid_password,
							Toast.LENGTH_SHORT).show();
				} else {
					String confirmPwd = confirmPwdEdit.getText().toString();
					if (TextUtils.isEmpty(confirmPwd)) {
						Toast.makeText(this,
								R.string.please_input_confirm_password,
								Toast.LENGTH_SHORT).show();
					} else if (!newPwd.equals(confirmPwd)) {
						Toast.makeText(this,
								R.string.twice_input_password_is_different,
								Toast.LENGTH_SHORT).show();
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void submit() {
		if (validateInput()) {
			showProgress();
			ChangePwdRequest request = new ChangePwdRequest(phoneEdit.getText()
					.toString(), oldPwdEdit.getText().toString(), newPwdEdit
					.getText().toString());

			// Task id 1 is what onTaskResult switches on. A different id would reach no case
			// there.
			requestTask = new RequestTask(this, request, 1);
			requestTask.setListener(this);

			// The task runs off the UI thread; the progress dialog stays up until onTaskResult or
			// onTaskFailed hides it.
			new Thread(requestTask).start();
		}
	}

	private void clearPasswords() {
		oldPwdEdit.setText("");
		newPwdEdit.setText("");
		confirmPwdEdit.setText("");
	}

	@Override
	public void onTaskResult(int requestTaskId, TaskResult result) {
		switch (requestTaskId) {
		case 1:
			hideProgress();
			
			ChangePwdResponse response = (ChangePwdResponse) result
					.getData();
			String strMessage = response.getMessage();

			// Any non-zero status counts as failure. A message from the server is shown in
			// preference to the generic text when present.
			if (response.getStatus() != 0) {
				if (TextUtils.isEmpty(strMessage)) {
					Toast.makeText(this, R.string.request_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (TextUtils.isEmpty(strMessage)) {
					Toast.makeText(this, R.string.change_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
				}
				// Both stores read newPwdEdit, so they must run before clearPasswords empties it.
				// The saved account is updated only when the submitted phone equals the stored
				// one, so changing another number's password leaves the saved login alone.
				PreferenceStore.putEncryptedString(this, phoneEdit.getText()
						.toString(), newPwdEdit.getText().toString());
				if (phoneEdit.getText().toString().equals(PreferenceStore.getPhoneNum(this))) {
					PreferenceStore.saveAccount(this, phoneEdit.getText().toString(),
							newPwdEdit.getText().toString());
				}
				clearPasswords();

				finish();
			}

			break;
		}
	}

	@Override
	public void onTaskFailed(int requestTaskId) {
		// Shows a generic error and hides the dialog; the fields keep their input so the user can
		// submit again.
		Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT)
				.show();
		hideProgress();
	}

	@Override
	public void onTaskProgress(int requestTaskId) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pwd_layout_btn:
			submit();
			break;
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int id) {
	}

}
