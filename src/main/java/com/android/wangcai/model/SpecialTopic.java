/*
 * Holds one entry of the topic list. Every field except desc can be read back; desc has a setter
 * only. The id is a string even though it is numeric.
 */
package com.android.wangcai.model;

/**
 * A special topic of the topic list; its id (numeric) opens the topic's articles.
 */
public class SpecialTopic {
	private String id;
	private String imageUrl;
	private String title;
	private String desc;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
