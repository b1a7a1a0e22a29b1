/*
 * Turns the get_business_info XML reply into a list of FinancialServicesModel entries. parseStream
 * copies the response into a file in the app's files directory, reopens that file and hands it to
 * parseXml. parseXml walks the pull events: an info tag is checked through handleInfo and then
 * starts a fresh list, and each later business tag adds one model to that list. Callers read the
 * list through getBusinesses after parseStream returns true; until an info tag is accepted it is
 * null.
 */
package com.android.wangcai.parser;

import android.content.Context;
import android.util.Xml;

import com.android.wangcai.model.FinancialServicesModel;
import com.android.wangcai.util.FileUtil;
import com.android.wangcai.util.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class BusinessInfoParser extends ApiResponse {
	private static final String TAG = BusinessInfoParser.class.getSimpleName();
	/**
	 * Null until an info tag is accepted; each accepted info tag replaces it with a new empty
	 * list, so only business entries after the last info tag are kept.
	 */
	private List<FinancialServicesModel> businesses;
	private Context context;

	public BusinessInfoParser() {

	}

	/**
	 * Only objects built with this constructor can run parseStream, since parseStream reads the
	 * files directory from context.
	 */
	public BusinessInfoParser(Context context) {
		this.context = context;
	}

	public List<FinancialServicesModel> getBusinesses() {
		return businesses;
	}

	@Override
	public String getApiName() {
		return "get_business_info";
	}

	@Override
	public boolean parseStream(InputStream stream) {
		// 先将inputstream保存为文件 然后再重新读
		String path = context.getFilesDir().getAbsolutePath() + "/";
		try {
			OutputStream outputStream = new FileOutputStream(path
					+ "temp_business_info.xml");
			FileUtil.copyStream(stream, outputStream);
			outputStream.close();
			// From here on the parse and the close below work on the saved copy; if the copy or
			// the reopen throws, stream still refers to the caller's stream.
			stream = FileUtil.openFileStream(context, "temp_business_info.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean result = parseXml(stream);
		try {
			// A failure to close is only printed and does not change the result.
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean parseXml(InputStream in) {
		try {
			// Create a new PullParser instance
			XmlPullParser parser = Xml.newPullParser();

			// Parse the input stream
			parser.setInput(in, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (cancelled)
					return false;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("info")) {
						// A false from handleInfo ends the parse with false before the list is
						// created.
						if (!handleInfo(parseAttributes(parser))) {
							Logger.debug(TAG, "parseInfoTag error...");
							return false;
						}
						businesses = new ArrayList<FinancialServicesModel>();
					} else if ("business".equals(name)) {
						Map<String, String> attributes = parseAttributes(parser);
						FinancialServicesModel business = new FinancialServicesModel();
						// id and type must be present and decimal; a missing or non-numeric value
						// throws, and the outer catch turns that into false. A business tag met
						// before any info tag finds businesses null and also ends in false.
						business.setId(Integer.parseInt(attributes.get("id")));
						business.setIconUrl(attributes.get("iconUrl"));
						business.setName(attributes.get("name"));
						business.setType(Integer.parseInt(attributes.get("type")));
						business.setItemUrl(attributes.get("itemUrl"));
						businesses.add(business);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(TAG, "parseXml error:" + e.toString());
			return false;
		}
		return true;
	}
}
