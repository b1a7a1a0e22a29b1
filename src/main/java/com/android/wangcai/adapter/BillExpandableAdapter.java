/*
 * Builds an animated expandable bill timeline for one bank card. Each group is a BillSummary,
 * drawn as a year header when its day value is negative and otherwise as a month header with
 * outlay totals and, for deposit cards, income totals. The children are the month's trade records,
 * drawn as a day-by-day timeline. setData supplies the groups and the card type, and the card type
 * then drives the category lists, icons and colours. A month with an empty item list gets one
 * placeholder child that cannot be selected.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.Category;
import com.android.wangcai.model.BillSummary;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.widget.AnimatedExpandableListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class BillExpandableAdapter extends AnimatedExpandableListView.AnimatedAdapter {

	/**
	 * Unset until setData is called, so counts and views can only be requested after that.
	 */
	private List<BillSummary> months;
	/**
	 * Chosen for each row in bindBillView from the trade type and card type, then indexed by the
	 * record's description.
	 */
	private Category[] categories;
	private LayoutInflater inflater;
	private BankCard.CardType accountType;
	/**
	 * Formats amounts with exactly two decimals; for example, 12.5 becomes "12.50".
	 */
	private DecimalFormat amountFormat = new DecimalFormat("0.00");
	private Context context;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getBill(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getMonth(groupPosition);
	}

	public BillExpandableAdapter(Context context, BankCard card) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		accountType = card.getCardType();
	}

	public void setData(List<BillSummary> list, BankCard card) {
		months = list;
		accountType = card.getCardType();
	}

	public TradeRecord getBill(int groupPosition, int childPosition) {
		// Only valid for months with at least one item.
		return months.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		// Type 0 binds a real record; type 1 shows the placeholder row of a month whose item list
		// is empty.
		if (getRealChildType(groupPosition, childPosition) == 0) { // * child 的类型判断
			view = bindBillView(getBill(groupPosition, childPosition),
					groupPosition, childPosition, isLastChild, convertView,
					parent);
		} else if (getRealChildType(groupPosition, childPosition) == 1) {
			view = getEmptyView(convertView, parent);
		}
		return view;
	}

	/**
	 * The placeholder carries no data, so a recycled view is returned unchanged.
	 */
	private View getEmptyView(View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.no_bill_record_layout, parent, false);
		}
		return view;
	}

	private View bindBillView(TradeRecord bill, int groupPosition,
			int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView;
		BillDayHolder holder;
		// On first use, the child views are looked up once and kept in a holder in the tag;
		// recycled rows read that holder back.
		if (view == null) {
			holder = new BillDayHolder();
			view = inflater.inflate(R.layout.bill_day_layout, parent, false);

			// 最顶的横线
			holder.dayLineTop = (LinearLayout) view
					.findViewById(R.id.add_line_layout);
			// 文本部分
			holder.dayContent = (LinearLayout) view
					.findViewById(R.id.bill_text_lin_lay);
			holder.dayCircleImage = (ImageView) view
					.findViewById(R.id.day_circle_image);
			holder.dayText = (TextView) view
					.findViewById(R.id.bill_day_layout_month_tv);
			holder.dayCircleImage = (ImageView) view
					.findViewById(R.id.day_circle_image);
			holder.markImage = (ImageView) view
					.findViewById(R.id.mark_day_bill_image);
			holder.typeView = (TextView) view
					.findViewById(R.id.bill_day_layout_type_tv);
			holder.amountView = (TextView) view
					.findViewById(R.id.bill_day_layout_money_tv);
			holder.detailDateView = (TextView) view
					.findViewById(R.id.bill_day_layout_detail_date_tv);
			// 最底下的横线
			holder.downLayout = (LinearLayout) view
					.findViewById(R.id.add_down_line_layout);
			holder.verticalLine = (ImageView) view
					.findViewById(R.id.day_line_vartical_image);
			holder.downLine = (ImageView) view.findViewById(R.id.day_line_down);
			view.setTag(holder);
		} else {
			holder = (BillDayHolder) view.getTag();
		}
		
		long time = bill.getTime();

		// Days are compared as two-digit day-of-month strings formatted from the record times.
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.CHINA);
		String day = dayFormat.format(time);

		// 最后一组中与该组最后一笔同一天时隐藏下方的线
		boolean sameDayAsLastBill = false;
		// Applies only in the last group. When this record falls on the same day as the group's
		// final record, the line below it is hidden so the timeline ends on that day; every other
		// row shows the line.
		if (getGroupCount() - 1 == groupPosition) {
			sameDayAsLastBill = dayFormat.format(bill.getTime()).equals(
					dayFormat.format((getBill(groupPosition,
							getRealChildrenCount(getGroupCount() - 1) - 1))
							.getTime()));
			if (sameDayAsLastBill) {
				holder.downLine.setVisibility(View.INVISIBLE);
			} else {
				holder.downLine.setVisibility(View.VISIBLE);
			}
		} else {
			holder.downLine.setVisibility(View.VISIBLE);
		}
		
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss",
				Locale.CHINA);
		// Rows after the first in a group are compared with the previous record. A record on the
		// same day gets the compact style with no day label or circle; for example, two records
		// both on day 05 show the label only on the first. In the last group, that record's
		// vertical line is also hidden when it shares the final record's day. The first row, or
		// the only row of a group, always gets the full style.
		if (getRealChildrenCount(groupPosition) >= 2 && childPosition != 0) {
			String previousDay = dayFormat.format(getBill(groupPosition,
					childPosition - 1).getTime());

			if (day.equals(previousDay)) {
				applyDayStyle(holder, true);
				if (sameDayAsLastBill) {
					holder.verticalLine.setVisibility(View.INVISIBLE);
				} else {
					holder.verticalLine.setVisibility(View.VISIBLE);
				}
			}
			else {
				applyDayStyle(holder, false);
				holder.verticalLine.setVisibility(View.VISIBLE);
			}
		}
		else {
			applyDayStyle(holder, false);
			holder.verticalLine.setVisibility(View.VISIBLE);
			// applyDayStyle always hides downLayout, so it must run before the last-child check
			// below, which is the only place that shows downLayout again.
			holder.downLayout.setVisibility(View.GONE);
		}
		// 最底下的横线
		if (getRealChildrenCount(groupPosition) == childPosition + 1) {
			if (getGroupCount() - 1 == groupPosition) {
				holder.downLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.downLayout.setVisibility(View.VISIBLE);
			}
		}

		String timeStr = timeFormat.format(time);

		String remark = bill.getContent();
		// Records with no content text show a fixed label instead of their time.
		if ((remark == null) || remark.trim().equals("")) {
			holder.detailDateView.setText("手动添加");
		} else {
			holder.detailDateView.setText(timeStr);
		}
		holder.dayText.setText(context.getString(R.string.bill_month_day_txt, day));
		holder.amountView.setText(amountFormat.format(bill.getMoney()));
		// The trade type picks both the category list and the amount colour. Income uses income
		// categories on deposit cards and repayment categories on other cards.
		TradeRecord.TradeType billType = bill.getTradeType();
		if (billType == TradeRecord.TradeType.INCOME) {
			if (accountType == BankCard.CardType.DEPOSIT_CARD) {
				categories = Category.getIncomeCategories();
			} else {
				categories = Category.getRepaymentCategories();
			}
			holder.amountView.setTextColor(view.getResources().getColor(
					R.color.text_color_green));
		}
		if (billType == TradeRecord.TradeType.OUTLAY) {
			categories = Category.getExpenseCategories();
			holder.amountView.setTextColor(view.getResources().getColor(
					R.color.text_color_outlay_red));
		}

		holder.markImage.setImageResource(iconFor(billType, accountType));
		// Credit card income always shows the first category's name, whatever the record's
		// description says.
		if (accountType == BankCard.CardType.CREDIT_CARD
				&& billType == TradeRecord.TradeType.INCOME) {
			holder.typeView.setText(categories[0].getName());

		} else {
			String cat = bill.getDescription();
			int lastIndex = categories.length - 1;
			// A missing description defaults to the last category index and is written back to the
			// record; for example, with 6 categories it becomes "5". Any other description is
			// parsed as a category index and must fall within the array.
			if (cat == null) {
				cat = String.valueOf(lastIndex);
				bill.setDescription(cat);
			}
			int index;
			if (cat.equals(String.valueOf(lastIndex))) {
				holder.typeView.setText(categories[lastIndex].getName());
			} else {
				index = Integer.parseInt(cat);
				holder.typeView.setText(categories[index].getName());
			}
		}

		return view;
	}

	private static class BillDayHolder {
		TextView dayText;
		TextView amountView;
		ImageView markImage;
		TextView typeView;
		TextView detailDateView;
		LinearLayout dayLineTop;
		LinearLayout dayContent;
		ImageView dayCircleImage;
		ImageView verticalLine;
		ImageView downLine;
		LinearLayout downLayout;
	}

	private void applyDayStyle(BillDayHolder holder,
			boolean isSameDayFromLastOne) {
		if (isSameDayFromLastOne) {
			holder.dayLineTop.setVisibility(View.GONE);
			holder.dayText.setVisibility(View.INVISIBLE);
			holder.dayCircleImage.setVisibility(View.INVISIBLE);
			holder.dayContent
					.setBackgroundResource(R.drawable.total_e_item_bg_2_selector);
			holder.downLayout.setVisibility(View.GONE);
		} else {
			holder.dayLineTop.setVisibility(View.VISIBLE);
			holder.dayText.setVisibility(View.VISIBLE);
			holder.dayCircleImage.setVisibility(View.VISIBLE);
			holder.dayContent.setBackgroundResource(R.drawable.bill_month);
			holder.downLayout.setVisibility(View.GONE);
		}
	}

	// 日常资金变动 小圆圈
	private int iconFor(TradeRecord.TradeType type, BankCard.CardType cardType) {
		// Income icons depend on the card type: deposit cards get the income icon and other cards
		// the repayment icon. Outlay gets the expense icon, and any other type gets the default.
		int img = R.drawable.revenue;
		switch (type) {
		case INCOME:
			if (cardType == BankCard.CardType.DEPOSIT_CARD) {
				img = R.drawable.bill_income;
			} else {
				img = R.drawable.bill_repayment;
			}
			break;
		case OUTLAY:
			img = R.drawable.bill_expened;
			break;
		default:
			img = R.drawable.revenue;
			break;
		}

		return img;

	}
	
	@Override
	public int getRealChildrenCount(int groupPosition) {

		// Null items give no children, and an empty list gives one placeholder child. Otherwise
		// there is one child per record, so 0 records give 1 child and 3 records give 3.
		return months.get(groupPosition).getItems() == null ? 0
				: (months.get(groupPosition).getItems().size() == 0 ? 1
						: months.get(groupPosition).getItems().size());
	}

	public BillSummary getMonth(int groupPosition) {
		return months.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return months.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupTypeCount() {

		// Two header layouts, year and month, matching the two values getGroupType returns.
		return 2;
	}

	// 没有账单的月份使用空白 child
	@Override
	public int getRealChildType(int groupPosition, int childPosition) {
		int type = 0;
		// Reads the item list directly, so the month must have a non-null list when its children
		// are drawn.
		if (months.get(groupPosition).getItems().size() == 0) {
			type = 1;
		}
		return type;
	}

	@Override
	public int getRealChildTypeCount() {

		// Matches the two child types: a record row and the placeholder.
		return 2;
	}

	// 两种Type, 年 和 月
	@Override
	public int getGroupType(int groupPosition) {
		int type;
		// A negative day marks a year header, whose year is taken from getType. A day of zero or
		// more is the month number shown in the month header.
		if (getMonth(groupPosition).getDay() < 0) {// 年月的（年）
			type = 0;
		} else {// 年月的月
			type = 1;
		}
		return type;
	}

	// 到底是 年 还是 月？
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		BillSummary month = getMonth(groupPosition);
		View view = convertView;
		if (getGroupType(groupPosition) == 0) {
			view = bindYearView(month, groupPosition, isExpanded, convertView,
					parent);
		} else if (getGroupType(groupPosition) == 1) {
			view = bindMonthView(month, groupPosition, isExpanded, convertView,
					parent);
		}
		return view;
	}

	// 年View
	private View bindYearView(BillSummary month, int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		BillYearHolder holder;
		if (view == null) {
			holder = new BillYearHolder();
			view = inflater.inflate(R.layout.bill_year_layout, parent, false);
			holder.yearText = (TextView) view
					.findViewById(R.id.bill_year_tv);
			holder.yearLine = (LinearLayout) view
					.findViewById(R.id.year_line_layout);
			view.setTag(holder);
		} else {
			holder = (BillYearHolder) view.getTag();
		}
		
		holder.yearText.setText(month.getType() + "年");
		// The year line is always hidden for this header.
		holder.yearLine.setVisibility(View.GONE);

		return view;
	}

	// 月View
	private View bindMonthView(BillSummary month, int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;

		BillMonthHolder holder;
		if (view == null) {
			holder = new BillMonthHolder();
			view = inflater
					.inflate(R.layout.bill_month_item_layout, parent, false);
			holder.monthText = (TextView) view
					.findViewById(R.id.bill_month_tv);
			holder.outlayText = (TextView) view
					.findViewById(R.id.bill_month_outlay_tv);
			holder.incomeText = (TextView) view
					.findViewById(R.id.bill_month_income_tv);
			holder.dateText = (TextView) view
					.findViewById(R.id.bill_month_date_tv);
			holder.depositLayout = (LinearLayout) view
					.findViewById(R.id.deposit_card_layout);
			holder.arrowView = (ImageView) view
					.findViewById(R.id.bill_tip_arrow);
			view.setTag(holder);
		} else {
			holder = (BillMonthHolder) view.getTag();
		}

		// The arrow shows the expansion state, pointing down when the group is open and right when
		// it is closed.
		if (isExpanded) {
			holder.arrowView.setBackgroundResource(R.drawable.down_arrows);
		} else {
			holder.arrowView.setBackgroundResource(R.drawable.right_arrows);
		}

		holder.monthText.setText(month.getDay() + "月");
		holder.outlayText.setText(amountFormat.format(month.getOutlay(false)));
		// Only deposit cards show income; for other cards the income block is hidden.
		if (accountType == BankCard.CardType.DEPOSIT_CARD) {

			holder.incomeText
					.setText(amountFormat.format(month.getIncome(false)));
		} else {
			holder.depositLayout.setVisibility(View.GONE);

		}

		// The date text joins the title and the remark with a hyphen.
		holder.dateText.setText(month.getTitle() + "-" + month.getRemark());
		return view;
	}

	private static class BillMonthHolder {

		TextView monthText;
		TextView dateText;
		TextView outlayText;
		TextView incomeText;
		ImageView arrowView;
		LinearLayout depositLayout;
	}

	private static class BillYearHolder {
		TextView yearText;
		LinearLayout yearLine;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the group and child positions.
		return true;
	}

	// 没有账单的月份不让点击
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return months.get(groupPosition).getItems().size() != 0;
	}

}
