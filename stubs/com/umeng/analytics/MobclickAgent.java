/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no package registry
 * serves. The app only reports screen sessions through it; this stand-in records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	private MobclickAgent() {
	}

	/** Session start of a screen: nothing is sent. */
	public static void onResume(Context context) {
	}

	/** Session end of a screen: nothing is sent. */
	public static void onPause(Context context) {
	}
}
