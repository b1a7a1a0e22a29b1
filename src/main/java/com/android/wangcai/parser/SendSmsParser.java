/*
 * Checks the upload_sms reply for an info tag that handleInfo accepts, and returns true as soon as
 * it finds one. A rejected info tag does not stop the loop.
 */
package com.android.wangcai.parser;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SendSmsParser extends ApiResponse {
	private static final String TAG = "SendSmsResultData";

	@Override
	public String getApiName() {
		return "upload_sms";
	}

	@Override
	public boolean parseStream(InputStream stream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(stream, "UTF-8");
			int eventType = xpp.getEventType();
			// Because the cancel check is in the loop condition, a cancel falls through to return
			// false, as do the end of the document and any exception.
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
