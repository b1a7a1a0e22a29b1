/*
 * Stand-in for the Umeng user-feedback SDK (com.umeng.fb.FeedbackAgent), which no package registry
 * serves. There is no feedback service: opening the feedback screen and syncing replies do nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	/** Would open the SDK's feedback conversation screen; the stand-in has none. */
	public void startFeedbackActivity() {
	}

	/** Would fetch developer replies; the stand-in has no server. */
	public void sync() {
	}
}
