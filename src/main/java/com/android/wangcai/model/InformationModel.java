/*
 * Holds one server article, built from the attributes of an XML element by fromMap. It is
 * Serializable, so a whole article can be passed along as one object.
 */
package com.android.wangcai.model;

import java.io.Serializable;
import java.util.Map;

/**
 * An article from the server: an information list entry, a topic's article or a collected one.
 */
public class InformationModel implements Serializable {
	/**
	 * Fixed, so that a stored serialized form stays readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String imageUrl;
	private String title;
	private String desc;
	private String itemUrl;
	// 1 = shown among the recommendations
	private int recommend;

	/**
	 * Reads the attributes of an information element. A missing or non-numeric isRecommend
	 * throws NumberFormatException.
	 */
	public static InformationModel fromMap(Map<String, String> attributes) {
		InformationModel model = new InformationModel();
		// A missing attribute leaves its field null; isRecommend is the only one that fails when
		// absent.
		model.setId(attributes.get("id"));
		model.setImageUrl(attributes.get("imageUrl"));
		model.setTitle(attributes.get("title"));
		model.setDesc(attributes.get("desc"));
		// The attribute is named isRecommend, not recommend. Integer.valueOf gives an Integer,
		// which is unboxed into the int setter; "1" gives recommend = 1.
		model.setRecommend(Integer.valueOf(attributes.get("isRecommend")));
		model.setItemUrl(attributes.get("itemUrl"));
		return model;
	}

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
}
