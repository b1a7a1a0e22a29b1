/*
 * Parses the get_topic_list XML reply into paging numbers and a list of SpecialTopic entries.
 * After handleInfo accepts the info tag, the topics tag sets currentPage and totalPage and creates
 * the list. Each topic tag then copies its id, imageUrl, title, desc and type attributes into a
 * new SpecialTopic, passing them as strings without conversion.
 */
package com.android.wangcai.parser;

import android.util.Xml;

import com.android.wangcai.model.SpecialTopic;
import com.android.wangcai.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TopicListParser extends ApiResponse {
	private static final String TAG = TopicListParser.class.getSimpleName();

	private int currentPage;
	private int totalPage;
	private List<SpecialTopic> topics;

	public List<SpecialTopic> getTopics() {
		return topics;
	}

	@Override
	public String getApiName() {
		return "get_topic_list";
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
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
						// If currentPage is missing or not a number, totalPage is not read either;
						// the error is printed and parsing continues.
						try {
							currentPage = Integer.valueOf(attributes
									.get("currentPage"));
							totalPage = Integer.valueOf(attributes
									.get("totalPage"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// The list is made after the try so it exists even when the page numbers
						// failed; a topic tag before any topics tag finds it null, and the parse
						// returns false.
						topics = new ArrayList<SpecialTopic>();
					} else if ("topic".equals(name)) {
						Map<String, String> attributes = parseAttributes(parser);
						SpecialTopic topic = new SpecialTopic();
						topic.setId(attributes.get("id"));
						topic.setImageUrl(attributes.get("imageUrl"));
						topic.setTitle(attributes.get("title"));
						topic.setDesc(attributes.get("desc"));
						topic.setType(attributes.get("type"));
						topics.add(topic);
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
