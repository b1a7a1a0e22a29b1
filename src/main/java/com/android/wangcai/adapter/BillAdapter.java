/*
 * Renders a timeline list of trade records for one bank card, mixing month header rows with
 * per-trade day rows. getItemViewType tells the two apart from the record itself, and getView
 * dispatches to bindMonthView or bindDayView. The ListView keeps recycled views per view type, so
 * each binder only receives its own layout. Day rows compare their day of month with the previous
 * record and the last record to decide which connecting lines, labels and backgrounds show. The
 * card type given at construction or in setData selects the category table and the mark icon for
 * income rows.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.Category;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.model.TradeRecord.TradeType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class BillAdapter extends BaseListAdapter<TradeRecord> {
	private static final int TYPE_MONTH = 1;
	private static final int TYPE_DAY = 0;

	/**
	 * Shared by every row; formats amounts with exactly two decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat amountFormat = new DecimalFormat("0.00");
	/**
	 * Reassigned while binding each INCOME or OUTLAY row and not reset between rows, so it holds
	 * the table picked by the most recent such row.
	 */
	private Category[] categories;
	/**
	 * Read on every bind; for INCOME trades it decides between income and repayment categories and
	 * icons.
	 */
	private BankCard.CardType accountType;

	public BillAdapter(Context ctx, List<TradeRecord> data, BankCard card) {
		super(ctx, data);
		accountType = card.getCardType();
	}

	/**
	 * The card type is replaced together with the records because every row reads it when it is
	 * next bound.
	 */
	public void setData(List<TradeRecord> data, BankCard bc) {
		super.setData(data);
		accountType = bc.getCardType();
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_DAY) {
			convertView = bindDayView(convertView, position);
		} else if (getItemViewType(position) == TYPE_MONTH) {
			convertView = bindMonthView(convertView, position);
		}
		return convertView;
	}

	private View bindDayView(View convertView, int position) {
		DayViewHolder holder = null;
		// A view is inflated only when nothing is recycled; its child views are found once and
		// kept in the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new DayViewHolder();

			convertView = getInflater().inflate(
					R.layout.bill_day_layout, null);
			holder.addLineLayout = (LinearLayout) convertView
					.findViewById(R.id.add_line_layout);
			holder.textLayout = (LinearLayout) convertView
					.findViewById(R.id.bill_text_lin_lay);
			holder.circleImage = (ImageView) convertView
					.findViewById(R.id.day_circle_image);
			holder.monthText = (TextView) convertView
					.findViewById(R.id.bill_day_layout_month_tv);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.bill_day_layout_type_tv);
			holder.detailDateText = (TextView) convertView
					.findViewById(R.id.bill_day_layout_detail_date_tv);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.bill_day_layout_money_tv);
			holder.lineDownImage = (ImageView) convertView
					.findViewById(R.id.day_line_down);
			holder.verticalLineImage = (ImageView) convertView
					.findViewById(R.id.day_line_vartical_image);
			holder.markImage = (ImageView) convertView
					.findViewById(R.id.mark_day_bill_image);
			convertView.setTag(holder);
		} else {
			holder = (DayViewHolder) convertView.getTag();
		}

		TradeRecord model = data.get(position);
		long timeMiliSecond = model.getTime();

		SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.CHINA);
		String currentFormat = dayFormat.format(timeMiliSecond);

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM.dd HH:mm:ss",
				Locale.CHINA);
		String currentDate = dateTimeFormat.format(timeMiliSecond);

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss",
				Locale.CHINA);
		String hour = timeFormat.format(timeMiliSecond);

		// The day label shows only the two-digit day of month, e.g. a time on the 5th fills
		// bill_month_day_txt with "05".
		holder.monthText.setText(context.getString(R.string.bill_month_day_txt, currentFormat));

		// The last record in the list marks the final day group, and rows with that day number
		// hide their downward line. Only the "dd" text is compared, so the 5th of one month and
		// the 5th of another both give "05" and count as equal.
		TradeRecord lastRecord = data.get(getCount() - 1);
		long lastTime = lastRecord.getTime();
		String lastFormat = dayFormat.format(lastTime);

		if (currentFormat.equals(lastFormat)) {
			holder.lineDownImage.setVisibility(View.INVISIBLE);
		} else {
			holder.lineDownImage.setVisibility(View.VISIBLE);
		}

		// The first row, or any row when there are fewer than two records, gets the full style
		// with the day label, circle and vertical line shown.
		if (getCount() < 2 || position == 0) {
			applyLineStyle(holder, false);
			holder.verticalLineImage.setVisibility(View.VISIBLE);
		} else {
			TradeRecord beforeModel = data.get(position - 1);
			long beforeTime = beforeModel.getTime();
			String beforeFormat = dayFormat.format(beforeTime);

			// A row continues the group above only when the previous row has the same day number
			// and is itself a day row; a month header in between starts a new group.
			if (currentFormat.equals(beforeFormat)
					&& (getItemViewType(position - 1) == TYPE_DAY)) {
				applyLineStyle(holder, true);
				// Inside a continuing group on the last day number the vertical line is hidden;
				// otherwise it stays visible.
				if (currentFormat.equals(lastFormat)) {
					holder.verticalLineImage.setVisibility(View.INVISIBLE);

				} else {
					holder.verticalLineImage.setVisibility(View.VISIBLE);
				}

			} else {
				applyLineStyle(holder, false);
			}
		}

		TradeType type = model.getTradeType();
		holder.markImage.setImageResource(getMarkImageRes(type, accountType));
		String content = model.getContent();
		// A record with null or blank content shows a fixed text label in place of its time of
		// day.
		if (content == null || content.trim().equals("")) {
			holder.detailDateText.setText("手动添加");
		} else {
			holder.detailDateText.setText(hour);
		}

		// A deposit card takes income categories for INCOME and any other card type takes
		// repayment categories; the amount is tinted green. OUTLAY below takes expense categories
		// and red.
		if (type == TradeType.INCOME) {
			if (accountType == BankCard.CardType.DEPOSIT_CARD) {
				categories = Category.getIncomeCategories();
			} else {
				categories = Category.getRepaymentCategories();
			}
			holder.moneyText.setTextColor(convertView.getResources().getColor(
					R.color.text_color_green));
		}
		if (type == TradeType.OUTLAY) {
			categories = Category.getExpenseCategories();
			holder.moneyText.setTextColor(convertView.getResources().getColor(
					R.color.text_color_outlay_red));
		}

		// Credit-card income always shows the first entry of the repayment table, whatever the
		// description holds.
		if (accountType == BankCard.CardType.CREDIT_CARD && type == TradeType.INCOME) {
			holder.typeText.setText(categories[0].getName());
		} else {
			// The description holds a category index as decimal text. A null description defaults
			// to the last index and is written back into the list item, so later binds read the
			// same value. With 6 categories the index is 5, so null becomes "5" and shows
			// categories[5], while "2" parses to categories[2]. Text that is not a number makes
			// Integer.parseInt throw NumberFormatException.
			String description = model.getDescription();
			int index = categories.length - 1;
			if (description == null) {
				description = String.valueOf(index);
				data.get(position).setDescription(description);
			}

			if (description.equals(String.valueOf(index))) {
				holder.typeText.setText(categories[index].getName());
			} else {
				index = Integer.parseInt(description);
				holder.typeText.setText(categories[index].getName());
			}
		}
		holder.moneyText.setText(amountFormat.format(model.getMoney()));
		return convertView;
	}

	private View bindMonthView(View convertView, int position) {
		MonthViewHolder holder = null;
		if (convertView == null) {
			holder = new MonthViewHolder();
			convertView = getInflater().inflate(
					R.layout.bill_month_layout, null);
			holder.monthText = (TextView) convertView
					.findViewById(R.id.bill_month_tv);
			convertView.setTag(holder);
		} else {
			holder = (MonthViewHolder) convertView.getTag();
		}
		TradeRecord model = data.get(position);
		long timeMiliSecond = model.getTime();
		SimpleDateFormat mFormatter = new SimpleDateFormat("MM", Locale.CHINA);
		// The header shows the two-digit month followed by the month character, e.g. "03月".
		String currentFormat = mFormatter.format(timeMiliSecond);

		holder.monthText.setText(currentFormat+"月");
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		TradeRecord model = data.get(position);
		// Month headers are records with id 0 and a nonzero time; a record whose id and time are
		// both 0 is treated as a day row.
		if (model.getId() == 0 && model.getTime() != 0) {
			return TYPE_MONTH;
		}
		return TYPE_DAY;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two types TYPE_DAY and TYPE_MONTH; the ListView keeps one recycle pool per
		// type and needs every returned type below this count.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Month headers cannot be clicked or selected.
		if (getItemViewType(position) == TYPE_MONTH) {
			return false;
		}

		return true;
	}

	/**
	 * When sameDay is true, the row continues the previous day: the side line is removed and the day
	 * label and circle are hidden but keep their space.
	 */
	private void applyLineStyle(DayViewHolder holder, boolean sameDay) {
		if (sameDay) {
			holder.addLineLayout.setVisibility(View.GONE);
			holder.monthText.setVisibility(View.INVISIBLE);
			holder.circleImage.setVisibility(View.INVISIBLE);
			holder.textLayout
					.setBackgroundResource(R.drawable.total_e_item_bg_2_selector);
		} else {
			holder.addLineLayout.setVisibility(View.VISIBLE);
			holder.monthText.setVisibility(View.VISIBLE);
			holder.circleImage.setVisibility(View.VISIBLE);
			holder.textLayout.setBackgroundResource(R.drawable.bill_month);
		}
	}

	// 根据消费类型和账户来设置显示相应图片
	private int getMarkImageRes(TradeType type, BankCard.CardType cardType) {
		int res = 0;
		switch (type) {
		case INCOME:
			res = cardType == BankCard.CardType.DEPOSIT_CARD ? R.drawable.bill_income
					: R.drawable.bill_repayment;
			break;
		case OUTLAY:
			res = R.drawable.bill_expened;
			break;
		// Any trade type other than INCOME or OUTLAY gets the revenue drawable.
		default:
			res = R.drawable.revenue;
			break;
		}
		return res;
	}

	// 根据消费类型和账户来设置显示相应文字
	private String getTypeLabel(TradeType type, BankCard.CardType cardType) {
		String label = "";
		// Trade types other than INCOME and OUTLAY leave the label empty.
		switch (type) {
		case INCOME:
			label = cardType == BankCard.CardType.DEPOSIT_CARD ? context
					.getString(R.string.income) : context.getString(R.string.repayment);
			break;
		case OUTLAY:
			label = context.getString(R.string.outlay);
			break;
		}
		return label;
	}

	/**
	 * Keeps the day row's child views after the first lookup so a recycled row is rebound without
	 * searching its layout again.
	 */
	private static class DayViewHolder {
		LinearLayout addLineLayout;
		LinearLayout textLayout;
		ImageView circleImage;
		TextView monthText;
		TextView typeText;
		TextView detailDateText;
		TextView moneyText;
		ImageView markImage;
		ImageView verticalLineImage;
		ImageView lineDownImage;
	}

	private static class MonthViewHolder {
		TextView monthText;
	}
}
