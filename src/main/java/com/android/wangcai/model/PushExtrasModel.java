/*
 * Receives the extras object of a push message. Gson fills the four string fields from the JSON
 * keys msg_id, msg_time, link_url and topic_id, and the object is Serializable.
 */
package com.android.wangcai.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 推送消息里面的extras字段内容
 */
public class PushExtrasModel implements Serializable {
	private static final long serialVersionUID = 5404490497110224185L;
	/**
	 * The annotations fix the JSON keys, so these fields can be renamed without changing what is
	 * parsed.
	 */
	@SerializedName("msg_id")
	private String msg_id;
	@SerializedName("msg_time")
	private String msg_time;
	@SerializedName("link_url")
	private String link_url;
	@SerializedName("topic_id")
	private String topic_id;
	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public String getMsg_time() {
		return msg_time;
	}
	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}
	public String getLink_url() {
		return link_url;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
}
