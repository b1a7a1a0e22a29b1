/*
 * Holds one push message that can be marked read. It is Serializable, so the extras object must be
 * Serializable or null for a PushModel to serialize.
 */
package com.android.wangcai.model;

import java.io.Serializable;

/**
 * 推送消息：标题、内容、类型（1 文本，2 链接）、已读标记和extras字段
 */
public class PushModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String message;
	/**
	 * 1 means the message is plain text and 2 that it is a link.
	 */
	private int contentType;
	/**
	 * False on a new object until setRead(true) is called.
	 */
	private boolean read;
	private PushExtrasModel extras;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public PushExtrasModel getExtras() {
		return extras;
	}

	public void setExtras(PushExtrasModel extras) {
		this.extras = extras;
	}
}
