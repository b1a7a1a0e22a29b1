/*
 * Checks the set_pwd reply through its first info tag. The result is true when handleInfo accepts
 * that tag, and false when it is rejected, when no info tag comes before the end, on a cancel, or
 * when the parser throws.
 */
package com.android.wangcai.parser;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SetPwdParser extends ApiResponse {
	private static final String TAG = "SetPwdResultData";

	@Override
	public String getApiName() {
		return "set_pwd";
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
						// A rejected info tag leaves the loop at once, so no later info tag is
						// ever judged.
						break;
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
