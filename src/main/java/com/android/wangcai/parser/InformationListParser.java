/*
 * Splits the get_information XML reply into recommended and ordinary InformationModel lists plus
 * paging numbers. A recommend tag switches the recommend flag on. An informations tag switches it
 * off and reads currentPage and totalPage. Each information tag is therefore filed by whichever of
 * those two tags came last before it. The info tag goes through handleInfo, and a false result
 * there stops the parse.
 */
package com.android.wangcai.parser;

import android.util.Xml;

import com.android.wangcai.model.InformationModel;
import com.android.wangcai.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class InformationListParser extends ApiResponse {
	private static final String TAG = InformationListParser.class
			.getSimpleName();

	private int currentPage;
	private int totalPage;
	private ArrayList<InformationModel> recommendations;
	private ArrayList<InformationModel> informations;

	@Override
	public String getApiName() {
		return "get_information";
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public ArrayList<InformationModel> getRecommendations() {
		return recommendations;
	}
	
	public ArrayList<InformationModel> getInformations() {
		return informations;
	}

	@Override
	public boolean parseStream(InputStream stream) {
		try {
			// Create a new PullParser instance
			XmlPullParser parser = Xml.newPullParser();

			// Parse the input stream
			parser.setInput(stream, "UTF-8");

			int eventType = parser.getEventType();
			// Starts false, so information tags that come before any recommend tag go to
			// informations.
			boolean recommend = false;
			// Both lists are created fresh on each call, so they are empty rather than null when
			// the reply has no entries.
			recommendations = new ArrayList<InformationModel>();
			informations = new ArrayList<InformationModel>();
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
					} else if ("recommend".equals(name)) {
						recommend = true;
					} else if ("informations".equals(name)) {
						Map<String, String> attributes = parseAttributes(parser);
						recommend = false;
						// A missing or non-numeric page value is only printed, and the field keeps
						// its earlier value; if currentPage fails, totalPage is not read.
						try {
							currentPage = Integer.valueOf(attributes
									.get("currentPage"));
							totalPage = Integer.valueOf(attributes
									.get("totalPage"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if ("information".equals(name)) {
						InformationModel model = InformationModel
								.fromMap(parseAttributes(parser));
						if (recommend) {
							recommendations.add(model);
						} else {
							informations.add(model);
						}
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
