/*
 * Runnable that opens the article screen at index 0 of TopicDetailActivity's articles, then
 * finishes the topic screen without a closing transition.
 */
package com.android.wangcai.activity;

class TopicDetailOpenArticleRunnable implements Runnable {
    final TopicDetailActivity activity;


    TopicDetailOpenArticleRunnable(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Any finish type other than TYPE_NORMAL passes finish type 1 on to the article screen and
        // sets skipMain before finishing.
        if (activity.finishType == TopicDetailActivity.TYPE_NORMAL) {
            ArticleContentActivity.start(activity, activity.articles, 0);
        } else {
            ArticleContentActivity.startWithFinishType(activity, activity.articles, 0, 1);
            activity.skipMain = true;
        }
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
