/*
 * Parses a reply for an API whose name the caller supplies, and looks only at info tags. Each info
 * tag is passed to handleInfo; a false result, a cancel or a parse error ends with false, and
 * reaching the end of the document gives true. All other tags are skipped.
 */
package com.android.wangcai.parser;

import android.util.Xml;

import com.android.wangcai.util.Logger;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class GenericInfoParser extends ApiResponse {
	private static final String TAG = GenericInfoParser.class.getSimpleName();
	private String apiName;

	public GenericInfoParser(String apiName) {
		this.apiName = apiName;
	}

	@Override
	public String getApiName() {
		return apiName;
	}

	@Override
	public boolean parseStream(InputStream stream) {
		try {
			// Create a new PullParser instance
			XmlPullParser parser = Xml.newPullParser();

			// Parse the input stream
			parser.setInput(stream, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (cancelled)
					return false;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("info")) {
						if (!handleInfo(parseAttributes(parser))) {
							Logger.debug(TAG, "parseInfoTag error...");
							return false;
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(TAG, "parseXml error:" + e.toString());
			return false;
		}
		// This is also the result when no info tag appears at all.
		return true;
	}
}
