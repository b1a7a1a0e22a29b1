/*
 * Reusable text dialog whose setters write straight into its views; setTitle, setContent,
 * showCancelButton and setDialogListener return the dialog for chaining. Both buttons go through
 * onClick, which matches the clicked view by identity and forwards it to the single listener.
 */
package com.android.wangcai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wangcai.R;

/**
 * 文字提示对话框：标题、内容，左边取消按钮、右边确定按钮。
 * 按钮只通知监听器，关闭对话框由监听器自己决定。对话框可以复用，每个设置方法在显示后也有效。
 */
public class TextDialog extends Dialog implements View.OnClickListener {

	private TextView titleText;
	private TextView contentText;
	private Button cancelBtn;
	private Button confirmBtn;
	private View buttonLine;

	private OnTextDialogClickListener dialogListener;

	public TextDialog(Context context) {
		super(context, R.style.custom_dialog_theme);
		setContentView(R.layout.simple_text_dialog);
		titleText = (TextView) findViewById(R.id.simple_text_dialog_title_tv);
		contentText = (TextView) findViewById(R.id.simple_text_dialog_content_tv);
		cancelBtn = (Button) findViewById(R.id.simple_text_dialog_cancel_btn);
		confirmBtn = (Button) findViewById(R.id.simple_text_dialog_confirm_btn);
		buttonLine = findViewById(R.id.dialog_image_line);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	/**
	 * An overload for String. A call with a CharSequence argument goes to Dialog.setTitle and
	 * leaves this title view unchanged.
	 */
	public TextDialog setTitle(String title) {
		titleText.setText(title);
		return this;
	}

	public TextDialog setContent(String content) {
		contentText.setText(content);
		return this;
	}

	public void setContentColor(int color) {
		contentText.setTextColor(color);
	}

	public void setConfirmText(String text) {
		confirmBtn.setText(text);
	}

	/**
	 * 取消按钮默认显示；隐藏时连同按钮间的分隔线一起隐藏
	 */
	public TextDialog showCancelButton(boolean show) {
		cancelBtn.setVisibility(show ? View.VISIBLE : View.GONE);
		buttonLine.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * The label is set even when the button is hidden, so it is already in place if the button is
	 * shown later.
	 */
	public void setCancelButton(boolean show, String text) {
		showCancelButton(show);
		cancelBtn.setText(text);
	}

	public TextDialog setDialogListener(OnTextDialogClickListener listener) {
		this.dialogListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, a button tap does nothing, not even close the dialog.
		if (dialogListener == null) {
			return;
		}
		if (v == confirmBtn) {
			dialogListener.onClickConfirmBtn(v);
		} else if (v == cancelBtn) {
			dialogListener.onClickCancelBtn(v);
		}
	}

	public interface OnTextDialogClickListener {
		void onClickConfirmBtn(View v);

		void onClickCancelBtn(View v);
	}

}
