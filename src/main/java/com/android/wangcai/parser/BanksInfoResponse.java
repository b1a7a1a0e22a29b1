/*
 * Parses the get_banks_info reply into BankDetail objects plus a config version. save passes them
 * to BankStorage. A banks element starts the list and each bank element adds to it. An info-only
 * reply leaves the list null.
 */
package com.android.wangcai.parser;

import android.content.Context;
import android.util.Xml;

import com.android.wangcai.database.BankStorage;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply of get_banks_info: info, then banks with its cfg_version and one bank element per bank.
 * A client whose version is current gets info only, and nothing is stored.
 */
public class BanksInfoResponse extends ApiResponse {
	private static final String TAG = BanksInfoResponse.class.getSimpleName();
	private List<BankDetail> banks;
	private int version;

	public List<BankDetail> getBanks() {
		return banks;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public String getApiName() {
		return "get_banks_info";
	}

	/**
	 * Replaces the bank table with the banks read, if any.
	 */
	public boolean save(Context context) {
		// Skips BankStorage entirely when no banks element was read, and then returns false.
		return banks != null && BankStorage.getInstance(context).saveBanks(banks, version);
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
					} else if ("banks".equals(name)) {
						// Parsed before the list is created, so a bad cfg_version fails the parse
						// with banks still null.
						version = Integer.parseInt(parseAttributes(parser).get("cfg_version"));
						banks = new ArrayList<BankDetail>();
					} else if ("bank".equals(name)) {
						// The bank's id goes in bankName and its name in bankCode, as BankStorage
						// stores and reads them.
						Map<String, String> attributes = parseAttributes(parser);
						// phones is passed as the raw attribute string, without being split.
						banks.add(new BankDetail(attributes.get("id"), attributes.get("name"),
								attributes.get("phones")));
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.debug(TAG, "parseXml error:" + e.toString());
			return false;
		}
		// Returns true once the document ends without error, whether or not banks were sent.
		return true;
	}
}
