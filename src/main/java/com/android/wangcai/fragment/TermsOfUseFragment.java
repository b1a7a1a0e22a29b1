/*
 * Shows one web page in an embedded WebView, with its URL and title taken from the arguments that
 * newInstance stores. onCreateView reads those arguments and then builds the title bar, the wait
 * overlay and the WebView. onStart starts the first load, and the WebView callbacks update
 * pageLoading and loadFailed. onPageFinished and showLoading use those flags to either hide the
 * overlay or turn it into a clickable failure message. onDetach stops any load still running and
 * destroys the WebView.
 */
package com.android.wangcai.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.util.Logger;
import com.android.wangcai.widget.TitleBarLayout;

public class TermsOfUseFragment extends Fragment {
    //url参数
    public static final String ARG_URL = "url";
    //url标题参数
    public static final String ARG_TITLE = "title";
    //   页面动画
    public static final String ARG_ANIM = "anim";
    //TAG
    private static final String TAG = "TermsOfUseFragment";
    //进度条
    private ProgressBar progressBar = null;
    //请求的Url
    private String requestUrl = "";
    //浏览器的工具条
    private LinearLayout toolbarLayout;
    /**
     * Assigned only in setupWebView during onCreateView; onStart and onDetach dereference it, so
     * they rely on onCreateView having already run.
     */
    WebView webView;
    private View rootView;
    /**
     * Overlay over the page, used both for the loading state and for the failure state; it is
     * clickable only in the failure state.
     */
    private RelativeLayout waitLayout;
    private TextView loadingText;
    //webview加载页面的时候
    private boolean pageLoading = false;
    //页面标题
    private String pageTitle = "";
    //    加载失败
    boolean loadFailed = false;
    Activity activity;

    /**
     * 获得一个实例
     *
     * @param url   请求的地址
     * @param title 页面标题
     * @return 新的实例
     */
    public static TermsOfUseFragment newInstance(String url, String title) {
        // Arguments are kept by the framework when it re-creates the fragment, which is why the
        // url and title go into a Bundle instead of fields.
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        TermsOfUseFragment fragment = new TermsOfUseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // WebView.getUrl returns null until a load has started, so only the first onStart after
        // the view is built loads requestUrl; later onStart calls keep the current page.
        if (webView.getUrl() == null) {
            webView.loadUrl(requestUrl);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.out.println();
        // True only between onPageStarted and onPageFinished, so stopLoading is called only while
        // a page is still loading.
        if (pageLoading) {
            webView.stopLoading();
        }
        webView.setVisibility(View.GONE);
        webView.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readArguments must come before setupViews, because setupTitleBar reads pageTitle. The
        // views must also be bound before any WebView callback runs, and that holds because
        // loading starts only in onStart.
        rootView = inflater.inflate(R.layout.browser_layout, container, false);
        //读取参数
        readArguments();
        setupViews();
        setupWebView();
        return rootView;
    }


    //绑定页面组件
    private void bindViews() {
        waitLayout = (RelativeLayout) rootView.findViewById(R.id.wait_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.browser_progress_bar);
        loadingText = (TextView) rootView.findViewById(R.id.browser_layout_textview);
        // The listener gets this fragment; the overlay stays non-clickable until
        // showLoading(false) makes it clickable.
        waitLayout.setOnClickListener(new ReloadClickListener(this));
        waitLayout.setClickable(false);
    }

    //    设置页面
    private void setupViews() {
        //设置标题栏
        setupTitleBar();
        //绑定View组件
        bindViews();
        //浏览器的工具条 下面一行的
        toolbarLayout = (LinearLayout) rootView.findViewById(R.id.browser_layout_toolbar);
        // The toolbar is always hidden on this page.
        toolbarLayout.setVisibility(View.GONE);
    }

    private void setupTitleBar() {
        TitleBarLayout titleBar = (TitleBarLayout) rootView.findViewById(R.id.bank_title_layout);
        titleBar.setBackVisible(true);
        titleBar.setMoreVisible(false);
        // The bar shows the argument title only; a later title from onReceivedTitle changes
        // pageTitle but does not reach the bar.
        titleBar.setTitle(pageTitle);
        titleBar.setTitleBarCallback(new TitleBarBackListener(this));
    }

    //取得参数
    private void readArguments() {
        Bundle args = getArguments();
        // Assumes the fragment was made by newInstance; with no arguments, args is null and this
        // line throws.
        requestUrl = args.getString(ARG_URL);
        pageTitle = args.getString(ARG_TITLE);
        Logger.debug(TAG, "mRequestUrl:" + requestUrl);
    }

    //    初始化WebView
    private void setupWebView() {
        webView = (WebView) rootView.findViewById(R.id.browser_layout_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//设定支持javascript
        settings.setBuiltInZoomControls(true);//设置显示缩放按钮
        settings.setSaveFormData(false);//不保存表单数据
        webView.setFocusableInTouchMode(true);//获得焦点
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new TermsWebViewClient());
        webView.setWebChromeClient(new TermsChromeClient());
        // 设置下载监听
        webView.setDownloadListener(new DownloadStartListener(this));
    }

    //显示加载中
    final void showLoading(boolean loading) {
        if (loading) {
            waitLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.loading_wait);
            waitLayout.setClickable(false);
            loadFailed = false;
        } else {
            waitLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadingText.setText(getString(R.string.loaded_failed_please_retry));
            waitLayout.setClickable(true);
            loadFailed = true;
        }
    }

    private class TermsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            pageLoading = true;
            Logger.debug(TAG, "onPageStarted....");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Set before onPageFinished arrives, so that the check there leaves the failure
            // overlay on screen.
            loadFailed = true;
            showLoading(false);
            Logger.error(TAG, "onReceivedError");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Logger.debug(TAG, "onPageFinished... url:" + webView.getUrl());
            pageLoading = false;
            // The overlay is hidden only after a load without an error; after onReceivedError the
            // failure message stays up.
            if (waitLayout.getVisibility() == View.VISIBLE && !loadFailed) {
                waitLayout.setVisibility(View.GONE);
            }
        }
    }

    private class TermsChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Only the field is updated; the title bar text set in setupTitleBar is not refreshed.
            pageTitle = title;
            Logger.debug(TAG, "title:" + title);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

    }
}
