/*
 * Base class of every server reply parser. A subclass names its API and parses the reply stream.
 * Inside its loop it checks cancelled, reads each element's attributes through parseAttributes,
 * and passes the info element to handleInfo, which records status and message.
 */
package com.android.wangcai.parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of every parser of a server reply. A reply is an XML document whose info element carries
 * the status (0 = success) and a message for the user; subclasses read the rest.
 */
public abstract class ApiResponse {
	// Polled by the parse loops; set from another thread by cancel().
	protected volatile boolean cancelled;
	private int status;
	private String message;

	public abstract String getApiName();

	public abstract boolean parseStream(InputStream stream);

	/**
	 * May be called from any thread; a parse loop stops at its next event and its parseStream
	 * returns false.
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * The status of the info element; 0 when none was read, -1 when it was missing or not a number.
	 */
	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Copies every attribute of the current start tag into a new map; the map is empty when the
	 * tag has none.
	 */
	protected Map<String, String> parseAttributes(XmlPullParser parser) {
		Map<String, String> attributes = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		return attributes;
	}

	/**
	 * Stores status and message of an info element and tells whether it reports success.
	 */
	protected boolean handleInfo(Map<String, String> attributes) {
		// Null when the element has no message attribute.
		message = attributes.get("message");
		try {
			// A missing status gives parseInt(null), which throws NumberFormatException just as
			// "abc" does, so both end as -1. status="3" is stored as 3 and returns false.
			status = Integer.parseInt(attributes.get("status"));
		} catch (NumberFormatException e) {
			status = -1;
		}
		return status == 0;
	}
}
