/*
 * Holds one financial service read from the server. Every field has a getter and a setter, and the
 * type decides what opening the service does.
 */
package com.android.wangcai.model;

/**
 * A financial service (business) from the server. Type 1 opens the credit-card offers, any other
 * type its itemUrl.
 */
public class FinancialServicesModel {
	private int id;
	private int type;
	private String name;
	private String iconUrl;
	private String itemUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 1 selects the credit-card offers; any other value opens getItemUrl().
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}
}
