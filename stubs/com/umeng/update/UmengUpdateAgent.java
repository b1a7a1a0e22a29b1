/*
 * Stand-in for the Umeng auto-update SDK (com.umeng.update.UmengUpdateAgent), which no package registry
 * serves. There is no update server: every check answers "no update" (status 1) to the update listener,
 * on the main thread, and no update dialog is ever shown (the dialog listener is never called).
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** Status passed to UmengUpdateListener.onUpdateReturned when there is no newer version. */
	static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	/**
	 * The flag is ignored here, unlike the Umeng SDK, where checks are Wi-Fi-only by default and a
	 * check made off Wi-Fi reports status 2.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Starts an update check; the listener set at the time of the answer is told "no update". */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
