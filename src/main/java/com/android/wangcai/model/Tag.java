package com.android.wangcai.model;

/**
 * A menu cell: a label and the drawable resource id of its icon. No label = an empty cell.
 */
public class Tag {
	private String label;
	private int code;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
