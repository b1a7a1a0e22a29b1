/*
 * Shows one web page in a WebView under a title bar, with a wait/retry overlay and stop, refresh,
 * back and forward buttons. newInstance stores the URL and title as arguments; onCreateView reads
 * them, binds views, configures the WebView and wires the buttons, and onStart loads the URL if
 * the WebView has loaded nothing yet. The inner WebViewClient reacts to page start, finish and
 * errors by setting mLoading and loadFailed, swapping stop and refresh, updating the history
 * buttons and sending phone links to the dialer. The listener classes in this package act on the
 * package-private webView field and showLoadState.
 */
package com.android.wangcai.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.util.Logger;
import com.android.wangcai.widget.TitleBarLayout;

public class BrowserFragment extends Fragment implements TitleBarLayout.TitleBarCallback {
	
	public final static String ARG_TITLE = "title";
	public final static String ARG_URL = "url";
	public final static String ARG_ANIM = "anim";
	private ImageButton mStopButton;
	private ImageButton mRefreshButton;
	private ImageButton mGoBackButton;
	private ImageButton mGoForwardButton;
	private View mRootView;
	
	private RelativeLayout mWaitLayout;
	
	private static final String TAG = "BrowserFragment";
	/**
	 * Package-private so the listener classes in this package can reach it; destroyed in onDetach.
	 */
	WebView webView;
	
	private ProgressBar progressBar = null;
	private String mRequestUrl = "";
	/**
	 * True from onPageStarted to onPageFinished; onDetach checks it before stopping the load.
	 */
	private boolean mLoading = false;
	/**
	 * Read by initTitleBar only once; later titles from onReceivedTitle overwrite the field
	 * without reaching the bar.
	 */
	private String mTitle = "";
	private TextView mHintText;
	
	/**
	 * readArguments reads this Bundle with no null check, so the fragment must be created through
	 * this method.
	 */
	public static BrowserFragment newInstance(String url, String title) {
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putString(ARG_TITLE, title);
		BrowserFragment f = new BrowserFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// getUrl stays null until a first load begins, so a later restart keeps the current page
		// instead of reloading the requested URL.
		if (webView.getUrl() == null) {
			webView.loadUrl(mRequestUrl);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// After destroy this WebView must not be used; the next onCreateView binds a new one.
		if (mLoading) {
			webView.stopLoading();
		}
		webView.setVisibility(WebView.GONE);
		webView.destroy();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.browser_layout, container, false);
		// readArguments must come before initViews because initTitleBar reads mTitle.
		readArguments();
		initViews();
		initWebView();
		initButtons();
		return mRootView;
    }
	private void readArguments() {
		Bundle args = getArguments();
		mRequestUrl = args.getString(ARG_URL);
		mTitle = args.getString(ARG_TITLE);
		Logger.debug(TAG, "mRequestUrl:"+mRequestUrl);
	}
	
	private void bindWaitViews() {
		
        mWaitLayout = (RelativeLayout) mRootView.findViewById(R.id.wait_layout);
		progressBar = (ProgressBar) mRootView.findViewById(R.id.browser_progress_bar);
		mHintText = (TextView) mRootView.findViewById(R.id.browser_layout_textview);
		mWaitLayout.setOnClickListener(new BrowserReloadClickListener(this));
		// Starts non-clickable; only showLoadState(false) enables it, so taps while loading are
		// ignored.
		mWaitLayout.setClickable(false);
		
	}
	
	/**
     * Initialize UI
     */
	private void initViews() {
		initTitleBar();
		bindWaitViews();
    } 
	
	private void initTitleBar() {
		
		final TitleBarLayout mTitlBarLayout = (TitleBarLayout) mRootView
				.findViewById(R.id.bank_title_layout);
		mTitlBarLayout.setBackVisible(true);
		mTitlBarLayout.setTitle(mTitle);
		mTitlBarLayout.setTitleBarCallback(this);
		mTitlBarLayout.setMoreVisible(false);
		
	}
	
	/**
	 * Stands for loading or load failed
	 * @param loading true shows the loading hint, false shows the retry hint
	 */
	void showLoadState(boolean loading) {
		if (loading) {
			mWaitLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			mHintText.setText(R.string.loading_wait);
			mWaitLayout.setClickable(false);
			this.loadFailed = false;
		} else {
			mWaitLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			mHintText.setText(getString(R.string.loaded_failed_please_retry));
			mWaitLayout.setClickable(true);
			this.loadFailed = true;
		}
	}
    
    /**
     * Init the browser
     */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) mRootView.findViewById(R.id.browser_layout_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSaveFormData(false);
		// Focusable in touch mode so inputs on the page can take keyboard focus.
		webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setDownloadListener(new BrowserDownloadStartListener(this));
        webView.setOnTouchListener(new BrowserTouchListener(this));
        
	}
	
	/**
	 * Setup the state of some buttons
	 */
	private void initButtons() {
		mRefreshButton = (ImageButton) mRootView.findViewById(R.id.browser_refresh_button);
		mRefreshButton.setOnClickListener(new RefreshClickListener(this));
		
		mStopButton = (ImageButton) mRootView.findViewById(R.id.browser_stop_button);
		mStopButton.setOnClickListener(new StopClickListener(this));
		
		mGoBackButton = (ImageButton) mRootView.findViewById(R.id.browser_go_back_button);
		mGoBackButton.setOnClickListener(new GoBackClickListener(this));
		
		mGoForwardButton = (ImageButton) mRootView.findViewById(R.id.browser_go_foward_button);
		mGoForwardButton.setOnClickListener(new GoForwardClickListener(this));
		
	}
	
	/**
	 * Example: a request fails, onReceivedError sets this and shows the retry state, and the
	 * following onPageFinished leaves the overlay up; Refresh calls showLoadState(true), which
	 * clears it, so the next finish hides the overlay.
	 */
	boolean loadFailed = false;
	/**
     * Tracks page loading, updates the buttons and opens phone links in the dialer.
     */
	private class BrowserWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Stop replaces refresh until onPageFinished swaps them back, and the history buttons
			// are checked at both start and finish.
			mLoading = true;
			mStopButton.setVisibility(View.VISIBLE);
			mRefreshButton.setVisibility(View.GONE);
			
			/* Setup the state of back and forward buttons*/
			if (webView.canGoBack()) {
				mGoBackButton.setEnabled(true);
			} else {
				mGoBackButton.setEnabled(false);
			}
			
			if (webView.canGoForward()) {
				mGoForwardButton.setEnabled(true);
			} else {
				mGoForwardButton.setEnabled(false);
			}
			
			Logger.debug(TAG, "onPageStarted....");
		}
		
		/**
		 * Prefixes are tried in order and must sit at index 0; the first match returns the rest of
		 * the URL. Example: "tel:5550100" gives "5550100"; a URL with "tel:" later than its start,
		 * or with no prefix, gives null.
		 */
		private String extractPhoneNumber(String currentUrl) {
			
			final String[] prefixes = {"wtai://wp/mc;", "callto:", "tel:"};
            
            String tel = null;
            for (int i = 0; i < prefixes.length; i++) {
                String prefix = prefixes[i];
                int index = currentUrl.indexOf(prefix);
                if (index == 0) {
                    index += prefix.length();
                    tel = currentUrl.substring(index);
                    break;
                }
            }
            
            return tel;
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Logger.debug(TAG, "shouldOverrideUrlLoading:" + url);
			
			// A phone link opens the dialer with the number filled in; true is returned even when
			// startActivity throws, so the WebView never loads the link itself.
			final String tel = extractPhoneNumber(url);
			if (tel != null) {
				
				Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                try {
                    
                	startActivity(intentCall);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                return true;
                
			} 
			
			return super.shouldOverrideUrlLoading(view, url);
			
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Must be set before the onPageFinished that follows, or that call would hide the
			// retry overlay.
			loadFailed = true;
			showLoadState(false);
			
			Logger.error(TAG, "onReceivedError");
			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
			Logger.debug(TAG, "onPageFinished... url:"+view.getUrl());
			
			mLoading = false;
			
			if (mWaitLayout.getVisibility() == WebView.VISIBLE && (!loadFailed)) {
				mWaitLayout.setVisibility(RelativeLayout.GONE);
			}
			
			mStopButton.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.VISIBLE);
			
			/* Setup the state of back and forward buttons*/
			if (webView.canGoBack()) {
				mGoBackButton.setEnabled(true);
			} else {
				mGoBackButton.setEnabled(false);
			}
			
			if (webView.canGoForward()) {
				mGoForwardButton.setEnabled(true);
			} else {
				mGoForwardButton.setEnabled(false);
			}
		}

		
	}
	
	/**
	 * Keeps the title of the loaded page.
	 */
	private class BrowserChromeClient extends WebChromeClient {

		/**
		 * The progress and JavaScript dialog hooks only call the superclass, so default WebView
		 * handling applies.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			mTitle = title;
			
			Logger.debug(TAG, "title:"+title);
		}
		
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
	}
	
	
	@Override
	public void onBackClick() {
		// Finishes the host activity; stepping back through page history is left to the go-back
		// button.
		getActivity().finish();
	}

	@Override
	public void onMenuItemClick(int index) {
		
	}
	
	
}
