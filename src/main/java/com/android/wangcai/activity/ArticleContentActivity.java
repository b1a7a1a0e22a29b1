/*
 * Shows one article of a serialized list in a WebView. loadArticle marks the article read and
 * starts loading it. The inner WebViewClient then calls showLoadState(false) on an error, or hides
 * the wait layout when the page finishes, unless loadFailed is set. The previous and next buttons
 * move index within the list, and the menu works on whatever article index points to. finish is
 * overridden so that a screen opened with finishType 1 brings the app forward again before
 * closing.
 */
package com.android.wangcai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.WangcaiApplication;
import com.android.wangcai.database.CollectionDao;
import com.android.wangcai.database.ReadInfoDao;
import com.android.wangcai.model.InformationModel;
import com.android.wangcai.util.Logger;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 文章阅读界面. Shows the page of one article of the given list; previous and next move through the
 * list, the title bar menu adds the article to or removes it from the collection, or shares it.
 */
public class ArticleContentActivity extends Activity implements TitleBarLayout.TitleBarCallback, View.OnClickListener {
    private static final String TAG = "ArticleContentActivity";
    private static final String EXTRA_ARTICLES = "articles";
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_FINISH_TYPE = "finishType";
    private static final int MENU_COLLECTION = 0;
    private static final int MENU_SHARE = 1;

    /**
     * Previous and next keep index within 0 to size - 1.
     */
    private ArrayList<InformationModel> articles;
    private int index;
    /**
     * 1 means that closing this screen opens the app's main or entry screen as well.
     */
    private int finishType = 0;
    private WebView webView;
    private RelativeLayout waitLayout;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Set by showLoadState. onPageFinished also fires after an error, so this flag keeps the retry
     * hint visible.
     */
    private boolean loadFailed = false;

    public static void start(Context context, ArrayList<InformationModel> articles, int index) {
        Intent intent = new Intent(context, ArticleContentActivity.class);
        intent.putExtra(EXTRA_ARTICLES, articles);
        intent.putExtra(EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. The
     * finishType is passed on so that finish can reopen the app.
     */
    public static void startWithFinishType(Context context, ArrayList<InformationModel> articles, int index,
                                           int finishType) {
        Intent intent = new Intent(context, ArticleContentActivity.class);
        intent.putExtra(EXTRA_ARTICLES, articles);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_FINISH_TYPE, finishType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_content_layout);
        Intent intent = getIntent();
        articles = (ArrayList<InformationModel>) intent.getSerializableExtra(EXTRA_ARTICLES);
        // Without extras, index is 0 and finishType is 0, which means a plain close.
        index = intent.getIntExtra(EXTRA_INDEX, 0);
        finishType = intent.getIntExtra(EXTRA_FINISH_TYPE, 0);
        // The views must exist before loadArticle touches the wait layout and the WebView.
        initTitleBar();
        initViews();
        loadArticle();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped and released when the screen is destroyed.
        webView.stopLoading();
        webView.destroy();
    }

    private void initTitleBar() {
        TitleBarLayout titleLayout = findViewById(R.id.article_content_layout_title_layout);
        titleLayout.setBackVisible(true);
        titleLayout.setTitle(getString(R.string.article_content_title));
        // The menu order must match MENU_COLLECTION and MENU_SHARE, which onMenuItemClick compares
        // against the position.
        titleLayout.addMenuItem(R.drawable.navi_collection_selector, "收藏");
        titleLayout.addMenuItem(R.drawable.navi_share_selector, "分享");
        titleLayout.setMoreVisible(true);
        titleLayout.setTitleBarCallback(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        waitLayout = findViewById(R.id.wait_layout);
        progressBar = findViewById(R.id.layout_progress_bar);
        hintText = findViewById(R.id.layout_textview);
        waitLayout.setOnClickListener(this);
        webView = findViewById(R.id.browser_layout_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // The client reports errors and page completion back through showLoadState and loadFailed.
        webView.setWebViewClient(new ArticleWebViewClient());
        webView.setOnTouchListener(new ArticleContentTouchListener(this));
        findViewById(R.id.finish_article_list).setOnClickListener(this);
        findViewById(R.id.get_back_article).setOnClickListener(this);
        findViewById(R.id.next_article).setOnClickListener(this);
        findViewById(R.id.refresh_article).setOnClickListener(this);
    }

    /**
     * Loads the article at index and records it as read, so the lists show it read on return.
     */
    private void loadArticle() {
        InformationModel article = articles.get(index);
        // The article is marked read as soon as it is opened, even if loading then fails.
        ReadInfoDao.getInstance(this).markInfoRead(article.getId());
        showLoadState(true);
        webView.loadUrl(article.getItemUrl());
    }

    /**
     * true shows the loading hint; false shows the retry hint, and only then does a tap reload.
     */
    private void showLoadState(boolean loading) {
        loadFailed = !loading;
        // The wait layout is shown in both states; only onPageFinished hides it, and only after a
        // load without error.
        waitLayout.setVisibility(View.VISIBLE);
        waitLayout.setClickable(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        hintText.setText(loading ? R.string.loading_wait : R.string.loaded_failed_please_retry);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_article_list:
                finish();
                break;
            case R.id.get_back_article:
                // At either end of the list a toast replaces the move; with three articles, for
                // example, index stays within 0 to 2.
                if (index == 0) {
                    Toast.makeText(this, R.string.first_article, Toast.LENGTH_SHORT).show();
                } else {
                    index--;
                    loadArticle();
                }
                break;
            case R.id.next_article:
                if (index == articles.size() - 1) {
                    Toast.makeText(this, R.string.last_article, Toast.LENGTH_SHORT).show();
                } else {
                    index++;
                    loadArticle();
                }
                break;
            // Both the refresh button and a tap on the retry hint reload the page currently in the
            // WebView, without calling loadArticle again.
            case R.id.refresh_article:
            case R.id.wait_layout:
                showLoadState(true);
                webView.reload();
                break;
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMenuItemClick(int position) {
        // Both menu actions work on the article currently shown.
        InformationModel article = articles.get(index);
        if (position == MENU_COLLECTION) {
            CollectionDao collectionStore = CollectionDao.getInstance(this);
            // Works as a toggle: a collected article is removed, otherwise it is saved. A save
            // that returns false shows no toast.
            if (collectionStore.hasArticle(article)) {
                collectionStore.deleteArticle(article);
                Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
            } else if (collectionStore.saveArticle(article)) {
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            }
        } else if (position == MENU_SHARE) {
            // Shares the title plus the URL as plain text through the system chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + " " + article.getItemUrl());
            startActivity(Intent.createChooser(intent, "分享"));
        }
    }

    @Override
    public void finish() {
        // Opened from a push: the main screen comes forward if it is alive, else the app starts.
        if (finishType == 1) {
            if (((WangcaiApplication) getApplication()).isMainActivityAlive()) {
                // The launcher action and category with RESET_TASK_IF_NEEDED bring the existing
                // task forward, as a launcher tap would.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, WelcomeActivity.class));
            }
        }
        // super.finish runs in every case, after any restart intent has been sent.
        super.finish();
    }

    private class ArticleWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Switches to the retry hint and sets loadFailed, so the page-finished callback that
            // follows leaves the hint visible.
            Logger.error(TAG, "onReceivedError " + failingUrl);
            showLoadState(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The wait layout is hidden only if no error came during this load.
            if (!loadFailed) {
                waitLayout.setVisibility(View.GONE);
            }
        }
    }
}
