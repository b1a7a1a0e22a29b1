/*
 * Pairs an int id with a display name; both are fixed by the constructor.
 */
package com.android.wangcai.model;

/**
 * 带id的选项，如标题栏菜单项：id为图标资源，name为显示的名称
 */
public class NamedOption {
	private int id;
	private String name;

	public NamedOption(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
