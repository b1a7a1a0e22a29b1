/*
 * Download listener for BrowserFragment's WebView. It logs the download's details, then opens the
 * URL with an ACTION_VIEW intent started from the fragment.
 */
package com.android.wangcai.fragment;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.android.wangcai.util.Logger;

class BrowserDownloadStartListener implements DownloadListener {
    
	private final BrowserFragment browser;
    BrowserDownloadStartListener(BrowserFragment browser) {
        this.browser = browser;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimeType,
                                long contentLength) {
        Logger.debug("tag", "url=" + url);
        Logger.debug("tag", "userAgent=" + userAgent);
        Logger.debug("tag", "contentDisposition=" + contentDisposition);
        Logger.debug("tag", "mimetype=" + mimeType);
        Logger.debug("tag", "contentLength=" + contentLength);
        
        // Downloads are not handled inside the WebView. The URL is passed to whichever app handles
        // ACTION_VIEW for it, and the other values are only logged.
        Uri uri = Uri.parse(url);
        
        // Uri.parse does no validation, so any string the page supplies reaches the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // When no installed app can handle the URL, startActivity throws ActivityNotFoundException
        // out of this callback.
        browser.startActivity(intent);
        
    }
}
