/*
 * Plain holder for a month label, an amount and a flag, filled through setters; until set they are
 * null, 0.0 and false.
 */
package com.android.wangcai.model;

/**
 * 趋势图中一个月的支出合计。name 为月份 "MM"；selected 标记补足到 12 个月的月份。
 */
public class AmountEntry {
	private String name;
	private double amount;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
