/*
 * Holds one menu cell. With no label set, the cell is shown empty, and its icon id stays 0.
 */
package com.android.wangcai.model;

/**
 * A menu cell: a label and the drawable resource id of its icon. No label = an empty cell.
 */
public class Tag {
	private String label;
	private int iconResId;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}
}
