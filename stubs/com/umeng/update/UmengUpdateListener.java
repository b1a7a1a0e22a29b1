/*
 * Stand-in for the Umeng auto-update SDK's result callback (com.umeng.update.UmengUpdateListener):
 * status 0 update available, 1 no update, 2 no Wi-Fi, 3 timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
