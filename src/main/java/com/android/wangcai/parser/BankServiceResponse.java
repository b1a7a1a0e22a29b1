/*
 * Parses the get_banks_service reply into BankServiceModel objects and a config version. save then
 * writes them through BankServiceDao. The list is created only when a services element is seen, so
 * a null list after a successful parse means the version is current.
 */
package com.android.wangcai.parser;

import android.content.Context;
import android.util.Xml;

import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.model.BankServiceModel;
import com.android.wangcai.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply of get_banks_service: info, then services with its cfg_version and one service element per
 * SMS (type 1) or phone (type 2) service of a bank. A client whose version is current gets info
 * only, and nothing is stored.
 */
public class BankServiceResponse extends ApiResponse {
	private static final String TAG = BankServiceResponse.class.getSimpleName();
	private List<BankServiceModel> bankServices;
	private int version;

	public List<BankServiceModel> getBankServices() {
		return bankServices;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public String getApiName() {
		return "get_banks_service";
	}

	/**
	 * Replaces the bank service table with the services read, if any.
	 */
	public boolean save(Context context) {
		// The && stops before the DAO call when no services element came, so an up-to-date client
		// keeps its table and gets false.
		return bankServices != null
				&& BankServiceDao.getInstance(context).replaceBankServices(bankServices, version);
	}

	@Override
	public boolean parseStream(InputStream stream) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A cancelled parse returns false, leaving whatever was read so far in
				// bankServices, which save would still write.
				if (cancelled)
					return false;
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("info")) {
						if (!handleInfo(parseAttributes(parser))) {
							Logger.debug(TAG, "parseInfoTag error...");
							return false;
						}
					} else if ("services".equals(name)) {
						// A missing or non-numeric cfg_version throws NumberFormatException, which
						// the catch below turns into false.
						version = Integer.parseInt(parseAttributes(parser).get("cfg_version"));
						// Created here, so a service element that comes before services hits a
						// null list. The NullPointerException is caught and the parse fails.
						bankServices = new ArrayList<BankServiceModel>();
					} else if ("service".equals(name)) {
						Map<String, String> attributes = parseAttributes(parser);
						BankServiceModel service = new BankServiceModel();
						service.setBankId(attributes.get("bankId"));
						// type and serviceTypeId must be integers; a bad value fails the whole
						// parse, not just this service.
						service.setType(Integer.parseInt(attributes.get("type")));
						service.setServiceTypeId(Integer.parseInt(attributes.get("serviceTypeId")));
						service.setPhone(attributes.get("phone"));
						service.setDetail(attributes.get("detail"));
						service.setContent(attributes.get("content"));
						bankServices.add(service);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.debug(TAG, "parseXml error:" + e.toString());
			return false;
		}
		// True even when only info was present; callers tell "nothing new" from "new data" by
		// getBankServices() being null.
		return true;
	}
}
