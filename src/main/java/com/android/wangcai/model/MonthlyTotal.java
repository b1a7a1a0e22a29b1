/*
 * Holds one month's spending across all cards, or a year heading row. A heading row has year > 0
 * and uses no month; a month row carries the per-card records whose amounts make up total.
 */
package com.android.wangcai.model;

import java.util.ArrayList;

/**
 * 所有卡在同一月份的支出合计；year > 0 表示年份标题行。
 */
public class MonthlyTotal {
	private int year;
	private int month;
	private double total;
	/**
	 * Kept by reference: the list passed to setRecords is the one getRecords returns, so changes
	 * to either are seen by both.
	 */
	private ArrayList<FinanceRecord> records;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public ArrayList<FinanceRecord> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<FinanceRecord> records) {
		this.records = records;
	}
}
