/*
 * Parses the get_topic_detail XML reply into a topic's title, description, paging numbers and its
 * list of InformationModel entries. The info tag is checked with handleInfo. The topics tag
 * supplies the header values and opens a new list, and each information tag after it is built
 * field by field and appended. The getters read the results once parseStream returns true.
 */
package com.android.wangcai.parser;

import android.util.Xml;

import com.android.wangcai.model.InformationModel;
import com.android.wangcai.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TopicDetailParser extends ApiResponse {
	private static final String TAG = TopicDetailParser.class.getSimpleName();
	
	private int currentPage;
	private int totalPage;
	private String title;
	private String desc;
	/**
	 * Null until a topics tag is seen, so information tags must come after it.
	 */
	private List<InformationModel> informations;

	public List<InformationModel> getInformations() {
		return informations;
	}

	@Override
	public String getApiName() {
		return "get_topic_detail";
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
	
	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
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
					} else if ("topics".equals(name)) {
						Map<String, String> attributes = parseAttributes(parser);
						// A missing or non-numeric page value is only printed. Because currentPage
						// is read first, a failure there also skips totalPage, title and desc,
						// which keep their earlier values.
						try {
							currentPage = Integer.valueOf(attributes
									.get("currentPage"));
							totalPage = Integer.valueOf(attributes
									.get("totalPage"));
							title = attributes.get("title");
							desc = attributes.get("desc");
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// The list is created even when the header values failed, so later
						// information tags still have a list to join.
						informations = new ArrayList<InformationModel>();
					} else if ("information".equals(name)) {
						Map<String, String> attributes = parseAttributes(parser);
						InformationModel information = new InformationModel();
						information.setId(attributes.get("id"));
						information.setImageUrl(attributes.get("imageUrl"));
						information.setTitle(attributes.get("title"));
						information.setDesc(attributes.get("desc"));
						// isRecommend must be a number; a null or non-numeric value throws, the
						// exception reaches the outer catch, and the whole parse returns false.
						information.setRecommend(Integer.valueOf(attributes
								.get("isRecommend")));
						information.setItemUrl(attributes.get("itemUrl"));
						informations.add(information);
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
