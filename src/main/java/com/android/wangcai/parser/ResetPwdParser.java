/*
 * Handles the lost_pwd reply by reading only its info tags. The method returns true at the first
 * info tag that handleInfo accepts. A rejected info tag is skipped and the scan goes on, so false
 * means none was accepted, the work was cancelled or parsing threw.
 */
package com.android.wangcai.parser;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResetPwdParser extends ApiResponse {
	private static final String TAG = "ResetPwdResultData";

	@Override
	public String getApiName() {
		return "lost_pwd";
	}

	@Override
	public boolean parseStream(InputStream stream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(stream, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !cancelled) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					if (TextUtils.equals(name, "info")) {
						if (handleInfo(parseAttributes(xpp))) {
							return true;
						}
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return false;
	}
}
