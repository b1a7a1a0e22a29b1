/*
 * Serializable period summary that keeps its trade records and sums them lazily into outlay and
 * income totals. The summed flag ties the cached totals to the current list: setItems clears it,
 * and the next getter call recomputes both totals at once.
 */
package com.android.wangcai.model;

import com.android.wangcai.model.TradeRecord.TradeType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个账单周期（自然月或信用卡账单周期）的摘要，或一个年份标题行。
 * type > 0 is the year of a year row; day is the 1-based month of the period start (-1 marks a
 * month header); title and remark are the start and end as "MM.dd".
 */
public class BillSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private int day;
	private String title;
	private String remark;
	/**
	 * Changing this list in place does not clear summed; pass true to the getters after such a
	 * change.
	 */
	private ArrayList<TradeRecord> items;
	/**
	 * Sums of the items, computed on demand and kept until the items change.
	 */
	private double outlay;
	private double income;
	/**
	 * Not transient, so the cached totals and the flag are serialized along with the items.
	 */
	private boolean summed;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<TradeRecord> getItems() {
		return items;
	}

	public void setItems(ArrayList<TradeRecord> items) {
		this.items = items;
		summed = false;
	}

	/**
	 * @param recompute true sums the items again; false returns the kept sum
	 */
	public double getOutlay(boolean recompute) {
		if (recompute || !summed) {
			sumItems();
		}
		return outlay;
	}

	/**
	 * @param recompute true sums the items again; false returns the kept sum
	 */
	public double getIncome(boolean recompute) {
		if (recompute || !summed) {
			sumItems();
		}
		return income;
	}

	/**
	 * Recomputes both totals in one pass. Records of any other trade type count toward neither,
	 * and a null list gives 0 for both. For example, outlays of 10 and 5.5 plus an income of 3
	 * give an outlay of 15.5 and an income of 3.
	 */
	private void sumItems() {
		outlay = 0;
		income = 0;
		if (items != null) {
			for (TradeRecord item : items) {
				if (item.getTradeType() == TradeType.OUTLAY) {
					outlay += item.getMoney();
				} else if (item.getTradeType() == TradeType.INCOME) {
					income += item.getMoney();
				}
			}
		}
		summed = true;
	}
}
