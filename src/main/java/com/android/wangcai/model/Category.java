/*
 * Defines the fixed bill categories for income, repayment and expense, each a display name paired
 * with an icon selector drawable. The three arrays are built once when the class loads, and the
 * private constructor means no other category can exist. Callers get a whole array and index into
 * it, so a category's position in its array is its identity.
 */
package com.android.wangcai.model;

import com.android.wangcai.R;

/**
 * 账单分类。A bill keeps the index of its category in its description; the last entry of each
 * list is "other", the default for a bill with none.
 */
public class Category {
	/**
	 * The "other" entry sits at index 4 here, at index 1 in the repayment list and at index 8 in
	 * the expense list, since each list ends with it.
	 */
	private static final Category[] INCOME_CATEGORIES = new Category[] {
			new Category("工资", R.drawable.wages_selector),
			new Category("营业收入", R.drawable.revenue_selector),
			new Category("理财收益", R.drawable.financing_selector),
			new Category("财产收入", R.drawable.property_selector),
			new Category("其他", R.drawable.other_selector) };
	private static final Category[] REPAYMENT_CATEGORIES = new Category[] {
			new Category("信用卡还款", R.drawable.credit_repayment_selector),
			new Category("其他", R.drawable.other_selector) };
	private static final Category[] EXPENSE_CATEGORIES = new Category[] {
			new Category("餐饮", R.drawable.dining_selector),
			new Category("食品", R.drawable.food_selector),
			new Category("服饰", R.drawable.clothing_selector),
			new Category("交通", R.drawable.car_selector),
			new Category("住房", R.drawable.house_selector),
			new Category("娱乐", R.drawable.entertainment_selector),
			new Category("医疗", R.drawable.medical_selector),
			new Category("保险", R.drawable.insurance_selector),
			new Category("其他", R.drawable.other_selector) };

	private String name;
	private int iconResId;

	private Category(String name, int iconResId) {
		this.name = name;
		this.iconResId = iconResId;
	}

	public String getName() {
		return name;
	}

	public int getIconResId() {
		return iconResId;
	}

	/**
	 * Returns the shared array itself, not a copy. Since the position is what gets stored,
	 * inserting or reordering entries would change the category of every bill already saved.
	 */
	public static Category[] getIncomeCategories() {
		return INCOME_CATEGORIES;
	}

	public static Category[] getRepaymentCategories() {
		return REPAYMENT_CATEGORIES;
	}

	public static Category[] getExpenseCategories() {
		return EXPENSE_CATEGORIES;
	}
}
