/*
 * Hands every download the WebView starts to the system, after logging its details.
 */
package com.android.wangcai.fragment;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.android.wangcai.util.Logger;

class DownloadStartListener implements DownloadListener {
	final TermsOfUseFragment owner;

	DownloadStartListener(TermsOfUseFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Logger.debug("tag", "url=" + url);
		Logger.debug("tag", "userAgent=" + userAgent);
		Logger.debug("tag", "contentDisposition=" + contentDisposition);
		Logger.debug("tag", "mimetype=" + mimetype);
		Logger.debug("tag", "contentLength=" + contentLength);

		// 交给系统处理下载链接
		Uri uri = Uri.parse(url);
		// ACTION_VIEW with the download URL lets another installed app handle the file.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		owner.startActivity(intent);
	}
}
