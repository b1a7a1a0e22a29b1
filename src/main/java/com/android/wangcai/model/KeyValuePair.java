package com.android.wangcai.model;

/**
 * A mutable string pair. Key and value both start as null, and nothing here checks them.
 */
public class KeyValuePair {
	private String key;
	private String value;

	/**
	 * @return 获取键
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key 设置键
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return 获取值
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value 设置值
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
