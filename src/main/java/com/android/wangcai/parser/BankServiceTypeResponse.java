/*
 * Parses the get_bank_service_type reply into id and name pairs plus a config version. save then
 * hands them to ServiceTypeDao to replace the stored types. The list exists only after a
 * service_types element, which marks that the server sent new data.
 */
package com.android.wangcai.parser;

import android.content.Context;
import android.util.Xml;

import com.android.wangcai.database.ServiceTypeDao;
import com.android.wangcai.model.KeyValuePair;
import com.android.wangcai.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply of get_bank_service_type: info, then service_types with its cfg_version and one
 * service_type element (id, name) per kind of bank service. A client whose version is current gets
 * info only, and nothing is stored.
 */
public class BankServiceTypeResponse extends ApiResponse {
	private static final String TAG = BankServiceTypeResponse.class.getSimpleName();
	private List<KeyValuePair> serviceTypes;
	private int version;

	public List<KeyValuePair> getServiceTypes() {
		return serviceTypes;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public String getApiName() {
		return "get_bank_service_type";
	}

	/**
	 * Replaces the service type table with the types read, if any.
	 */
	public boolean save(Context context) {
		// Returns false without touching the table when the reply had no service_types element.
		return serviceTypes != null
				&& ServiceTypeDao.getInstance(context).replaceServiceTypes(serviceTypes, version);
	}

	@Override
	public boolean parseStream(InputStream stream) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (cancelled)
					return false;
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("info")) {
						if (!handleInfo(parseAttributes(parser))) {
							Logger.debug(TAG, "parseInfoTag error...");
							return false;
						}
					} else if ("service_types".equals(name)) {
						// Non-numeric or missing cfg_version aborts the parse through the catch,
						// so no version or types are kept for saving.
						version = Integer.parseInt(parseAttributes(parser).get("cfg_version"));
						// A service_type seen before this point adds to a null list; the resulting
						// exception fails the parse.
						serviceTypes = new ArrayList<KeyValuePair>();
					} else if ("service_type".equals(name)) {
						Map<String, String> attributes = parseAttributes(parser);
						KeyValuePair serviceType = new KeyValuePair();
						// The id is kept as a string key and not checked, so a missing id stores a
						// null key.
						serviceType.setKey(attributes.get("id"));
						serviceType.setValue(attributes.get("name"));
						serviceTypes.add(serviceType);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.debug(TAG, "parseXml error:" + e.toString());
			return false;
		}
		// Reached on an info-only reply too, with serviceTypes still null.
		return true;
	}
}
