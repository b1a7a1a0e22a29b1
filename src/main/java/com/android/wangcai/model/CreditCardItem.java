/*
 * Holds one credit-card offer, filled either by its three-argument constructor or by the empty
 * constructor and setBankName.
 */
package com.android.wangcai.model;

/**
 * A credit-card offer: the bank, its icon and the page where the card is applied for.
 */
public class CreditCardItem {
	private String iconUrl;
	private String bankName;
	private String requestUrl;

	public CreditCardItem() {
	}

	/**
	 * Only this constructor sets the icon and request URLs; there are no setters for them.
	 */
	public CreditCardItem(String iconUrl, String bankName, String requestUrl) {
		this.iconUrl = iconUrl;
		this.bankName = bankName;
		this.requestUrl = requestUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getRequestUrl() {
		return requestUrl;
	}
}
