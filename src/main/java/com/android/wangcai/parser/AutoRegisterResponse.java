/*
 * Parses the auto_register reply and keeps the uid the server assigned. parseStream walks the XML
 * events, stops at a failing info element, and takes the uid from any user element. The caller
 * calls save afterwards to store the uid as the device id.
 */
package com.android.wangcai.parser;

import android.content.Context;
import android.util.Xml;

import com.android.wangcai.util.Logger;
import com.android.wangcai.util.PreferenceStore;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply of auto_register: info, then a user element whose uid the server gave this device.
 */
public class AutoRegisterResponse extends ApiResponse {
	private static final String TAG = AutoRegisterResponse.class.getSimpleName();
	private String uid;

	public String getUid() {
		return uid;
	}

	@Override
	public String getApiName() {
		return "auto_register";
	}

	/**
	 * Keeps the uid as the device id, which every later request sends while no user uid is stored.
	 */
	public boolean save(Context context) {
		// A failed or cancelled parse leaves uid null, so nothing is stored and false is returned.
		if (uid == null) {
			return false;
		}
		PreferenceStore.setDeviceId(context, uid);
		return true;
	}

	@Override
	public boolean parseStream(InputStream stream) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			int eventType = parser.getEventType();
			// Checks cancelled once per event, so a cancel takes effect at the next element
			// boundary.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (cancelled)
					return false;
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("info")) {
						// A non-zero status ends the parse at once, so a user element after it is
						// never read.
						if (!handleInfo(parseAttributes(parser))) {
							Logger.debug(TAG, "parseInfoTag error...");
							return false;
						}
					} else if ("user".equals(name)) {
						// A user element with no uid attribute sets uid back to null, and the
						// parse then reports failure.
						uid = parseAttributes(parser).get("uid");
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.debug(TAG, "parseXml error:" + e.toString());
			return false;
		}
		// Success requires a uid; an info-only reply with status 0 still returns false.
		return uid != null;
	}
}
