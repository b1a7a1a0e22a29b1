/*
 * Groups a year's bill summaries under that year, held in period, for display as one section.
 */
package com.android.wangcai.model;

import java.util.ArrayList;

/**
 * 一年的账单摘要分组。period 为年份。
 */
public class ReportGroup {
	private int period;
	/**
	 * Kept by reference, so changing the list after setSummaries also changes the group.
	 */
	private ArrayList<BillSummary> summaries;

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public ArrayList<BillSummary> getSummaries() {
		return summaries;
	}

	public void setSummaries(ArrayList<BillSummary> summaries) {
		this.summaries = summaries;
	}
}
