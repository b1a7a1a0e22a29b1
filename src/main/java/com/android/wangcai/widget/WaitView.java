/*
 * Status view shown in place of content; it inflates a layout with a progress bar, message, hint
 * icon and action button, and starts hidden. The show methods switch between loading, empty and
 * error looks by toggling those children, setting the message text and style, and making the whole
 * view visible. The AndHide variants also hide a given content view. Only showError installs a
 * click listener, which WaitViewClickListener uses to restyle the view as loading and call
 * WaitViewCallback.onRetry. The action button is configured separately from these states.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.wangcai.R;

public class WaitView extends LinearLayout {

    /**
     * Package-visible so WaitViewClickListener can restyle these views and call the callback on
     * retry.
     */
    ProgressBar progressBar;
    TextView messageText;
    /**
     * Without a callback, taps on an error state do nothing.
     */
    WaitViewCallback callback;
    private Button actionButton;
    private ImageView hintIcon;

    public interface WaitViewCallback {
        void onRetry(View view);
    }

    public WaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WaitView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the layout params are set explicitly to fill this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wait_view_layout, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);
        progressBar = (ProgressBar) view.findViewById(R.id.wait_view_layout_progress_bar);
        messageText = (TextView) view.findViewById(R.id.wait_view_layout_textview);
        hintIcon = (ImageView) view.findViewById(R.id.wait_view_hint_iv);
        actionButton = (Button) view.findViewById(R.id.wait_view_layout_btn);
        // Both the button and the whole view start GONE, so a show method must be called before
        // anything appears.
        actionButton.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void setCallback(WaitViewCallback callback) {
        this.callback = callback;
    }

    /**
     * The only state that makes the view tappable. The hint icon and spinner are hidden, and the
     * message uses the error colour at 18sp.
     */
    public void showError(int msgId) {
        hintIcon.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        messageText.setVisibility(VISIBLE);
        messageText.setTextColor(getResources().getColor(R.color.text_color_error));
        messageText.setTextSize(18);
        messageText.setText(msgId);
        setOnClickListener(new WaitViewClickListener(this));
        setVisibility(VISIBLE);
    }

    public void showLoadFailed() {
        showError(R.string.loaded_failed_please_retry2);
    }

    public void showLoadFailedAndHide(View view) {
        showError(R.string.loaded_failed_please_retry2);
        view.setVisibility(GONE);
    }

    public void showErrorAndHide(View view, int msgId) {
        showError(msgId);
        view.setVisibility(GONE);
    }

    /**
     * Shows the hint icon instead of the spinner and sets no click listener, so a listener left by
     * an earlier showError stays active.
     */
    public void showEmpty(int msgId) {
        hintIcon.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageText.setVisibility(VISIBLE);
        messageText.setText(msgId);
        messageText.setTextColor(getResources().getColor(R.color.text_color_empty));
        messageText.setTextSize(18);
        setVisibility(VISIBLE);
    }

    /**
     * Keeps whatever text colour and size the previous state set, unlike showError and showEmpty.
     */
    public void showErrorText(CharSequence msg) {
        hintIcon.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageText.setVisibility(VISIBLE);
        messageText.setText(msg);
        setVisibility(VISIBLE);
    }

    public void showEmptyAndHide(View view, int msgId) {
        showEmpty(msgId);
        view.setVisibility(GONE);
    }

    public void showErrorTextAndHide(View view, CharSequence msg) {
        showErrorText(msg);
        view.setVisibility(GONE);
    }

    /**
     * Loading look: spinner plus the standard wait text at 14sp, the same styling the retry tap
     * applies.
     */
    public void showLoading() {
        hintIcon.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        messageText.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        messageText.setText(R.string.loading_wait);
        messageText.setTextColor(getResources().getColor(R.color.progress_tip_textcolor));
        messageText.setTextSize(14);
    }

    public void showLoadingAndHide(View view) {
        showLoading();
        view.setVisibility(GONE);
    }

    public void hideButton() {
        actionButton.setVisibility(View.GONE);
    }

    /**
     * The button methods leave the view's own visibility and state untouched; they only set the
     * text and listener and make the button visible.
     */
    public void showButtonText(String text, View.OnClickListener listener) {
        actionButton.setText(text);
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void showButtonRes(int resId, View.OnClickListener listener) {
        actionButton.setText(resId);
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Also replaces the button background, and that background stays for later button calls that
     * set none.
     */
    public void showStyledButton(int resId, View.OnClickListener listener,
            int bgResId) {
        actionButton.setText(resId);
        actionButton.setOnClickListener(listener);
        actionButton.setBackgroundResource(bgResId);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void showIconButton(int resId, View.OnClickListener listener,
            int bgResId, int iconResId, int buttonPadding) {
        actionButton.setText(resId);
        actionButton.setOnClickListener(listener);
        actionButton.setBackgroundResource(bgResId);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        // Horizontal padding comes from the caller while vertical padding is fixed at 15 px, and
        // the icon is drawn to the left of the text.
        actionButton.setPadding(buttonPadding, 15, buttonPadding, 15);
        actionButton.setVisibility(View.VISIBLE);
    }
}
