/*
 * Records one statistics event. The event name is fixed at construction, while keys, values and
 * time are set afterwards. The time is held as a string, not a number.
 */
package com.android.wangcai.model;

/**
 * 一条统计事件：事件名、参数名、参数值与发生时间(毫秒数的字符串)
 */
public class StatisticModel {
	private String event;
	private String keys;
	private String values;
	private String time;

	public StatisticModel(String event) {
		this.event = event;
	}

	public String getEvent() {
		return event;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
