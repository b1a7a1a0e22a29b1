/*
 * Touch listener for ArticleContentActivity that consumes nothing: returning false lets every
 * touch go on to the view's normal handling.
 */
package com.android.wangcai.activity;

import android.view.MotionEvent;
import android.view.View;

class ArticleContentTouchListener implements View.OnTouchListener {
    final ArticleContentActivity activity;


    ArticleContentTouchListener(ArticleContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
