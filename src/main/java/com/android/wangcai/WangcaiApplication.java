/*
 * Keeps one app-wide flag in memory. ArticleContentActivity.finish reads it to choose between
 * bringing MainActivity forward and starting WelcomeActivity.
 */
package com.android.wangcai;

import android.app.Application;

/**
 * 应用程序。记录主界面(MainActivity)是否存活，供通知、推送等页面关闭时决定回到主界面还是重新启动应用。
 */
public class WangcaiApplication extends Application {

	/**
	 * Starts false, so until something sets it, readers treat the main screen as gone.
	 */
	private boolean mainActivityAlive = false;

	public void setMainActivityAlive(boolean alive) {
		this.mainActivityAlive = alive;
	}

	public boolean isMainActivityAlive() {
		return mainActivityAlive;
	}

}
