/*
 * Hosts a `BrowserFragment` that loads a URL under a page title, both read from the intent extras.
 * An optional finish type decides what happens on leaving. With `FINISH_TYPE_BACK_TO_MAIN`,
 * `finish` first brings up `MainActivity` if the application reports it alive, and otherwise
 * starts `WelcomeActivity`.
 */
package com.android.wangcai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.wangcai.WangcaiApplication;
import com.android.wangcai.fragment.BrowserFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页Activity
 */

public class BrowserActivity extends FragmentActivity {

    public static final String EXTRA_REQUEST_URL = "extra_request_url";
    public static final String EXTRA_TITLE = "extra_title";
    /**
     * Read in `onCreate`; `start` never sets it, so launches through `start` use
     * `FINISH_TYPE_NONE`.
     */
    public static final String EXTRA_FINISH_TYPE = "extra_finish_type";
    private String requestUrl;
    private String pageTitle;
    public static final int FINISH_TYPE_NONE = 0;
    public static final int FINISH_TYPE_BACK_TO_MAIN = 1;

    /**
     * Defaults to none, so `finish` behaves normally unless a caller asked otherwise.
     */
    private int finishType = FINISH_TYPE_NONE;

    public static void start(Context context, String requestUrl, String pageTitle) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // The page opens without a transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_REQUEST_URL, requestUrl);
        intent.putExtra(EXTRA_TITLE, pageTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        requestUrl = intent.getStringExtra(EXTRA_REQUEST_URL);
        pageTitle = intent.getStringExtra(EXTRA_TITLE);
        finishType = intent.getIntExtra(EXTRA_FINISH_TYPE, FINISH_TYPE_NONE);
        // There is no layout here; the fragment fills the window content view. A recreated
        // activity keeps the fragment restored from its saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    BrowserFragment.newInstance(requestUrl, pageTitle)).commit();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void finish() {
        // Only the back-to-main finish type opens another screen before closing; every other value
        // just closes.
        if (finishType == FINISH_TYPE_BACK_TO_MAIN) {
            if (((WangcaiApplication) getApplication()).isMainActivityAlive()) {
                // A main/launcher intent with these flags brings up the app's task the way a
                // home-screen tap would.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, WelcomeActivity.class));
            }
        }
        super.finish();
    }
}
