/*
 * Renders yearly bill summaries as year header rows followed by monthly rows, picking a deposit or
 * a credit month layout from the card type. getItemViewType treats a row with a negative day as a
 * year header. Both month layouts share TYPE_MONTH, so each month binder checks which holder a
 * recycled view carries and inflates again when it belongs to the other layout. The card type and
 * credit day are set at construction and replaced with the data in setData. The final row hides
 * its downward connecting line.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BillSummary;

import java.text.DecimalFormat;
import java.util.List;

public class BillYearAdapter extends BaseListAdapter<BillSummary> {


	private static final int TYPE_YEAR = 0;
	private static final int TYPE_MONTH = 1;

	private BankCard.CardType accountType;
	/**
	 * Passed through getView to bindCreditMonthView.
	 */
	private int creditDay;
	private DecimalFormat amountFormat = new DecimalFormat("0.00");

	public BillYearAdapter(Context ctx, List<BillSummary> data,
			BankCard.CardType cardType, int creditDay) {
		super(ctx, data);
		this.accountType = cardType;
		this.creditDay = creditDay;
	}

	/**
	 * The card type decides which month layout each row gets, so it is replaced along with the
	 * data before the next bind.
	 */
	public void setData(List<BillSummary> data, BankCard.CardType cardType,
			int creditDay) {
		super.setData(data);

		this.accountType = cardType;
		this.creditDay = creditDay;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_YEAR) {
			convertView = bindYearView(convertView, position);
		} else if (getItemViewType(position) == TYPE_MONTH) {
			// Deposit cards get the layout showing outlay and income; every other card type gets
			// the credit layout, which shows only outlay.
			if (accountType == BankCard.CardType.DEPOSIT_CARD) {
				convertView = bindDepositMonthView(convertView, position);
			} else {
				convertView = bindCreditMonthView(convertView, position,
						creditDay);
			}
		}

		return convertView;
	}

	private View bindYearView(View convertView, int position) {
		YearViewHolder holder = null;
		if (convertView == null) {

			convertView = getInflater().inflate(
					R.layout.bill_year_layout, null);
			holder = new YearViewHolder();
			holder.yearText = (TextView) convertView
					.findViewById(R.id.bill_year_tv);
			convertView.setTag(holder);
		} else {
			holder = (YearViewHolder) convertView.getTag();
		}
		BillSummary model = data.get(position);
		// Year rows carry the year number in getType(), shown followed by the year character.
		holder.yearText.setText(model.getType() + "年");
		return convertView;
	}

	private View bindDepositMonthView(View convertView, int position) {
		DepositMonthViewHolder holder = null;
		BillSummary model = null;
		// Both month layouts share TYPE_MONTH, so after the card type changes a recycled view may
		// hold a CreditMonthViewHolder; that view is replaced by a fresh deposit layout instead of
		// casting the wrong holder.
		if (convertView == null || convertView.getTag() instanceof CreditMonthViewHolder) {

			convertView = getInflater().inflate(
					R.layout.deposit_bill_month_layout, null);
			holder = new DepositMonthViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.bill_month_layout_title_tv);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.bill_month_layout_date_tv);
			holder.outlayText = (TextView) convertView
					.findViewById(R.id.bill_month_layout_outlay_tv);
			holder.incomeText = (TextView) convertView
					.findViewById(R.id.bill_month_layout_income_tv);
			holder.lineDownImage = (ImageView) convertView
					.findViewById(R.id.line_deposit_down);
			convertView.setTag(holder);
		} else {
			holder = (DepositMonthViewHolder) convertView.getTag();
		}

		model = data.get(position);

		int day = model.getDay();

		// The row's day value fills the placeholder of bill_months_txt, e.g. 3 is formatted into
		// it as 3.
		String titleStr = String.format(context.getString(R.string.bill_months_txt),day);

		holder.titleText.setText(titleStr);
		// Title and remark are joined with a hyphen.
		holder.dateText.setText(model.getTitle() + "-" + model.getRemark());
		holder.outlayText.setText(amountFormat.format(model.getOutlay(true)));
		holder.incomeText.setText(amountFormat.format(model.getIncome(true)));

		// Only the final row hides its downward line, which ends the timeline.
		if ((getCount() - 1) == position) {
			holder.lineDownImage.setVisibility(View.INVISIBLE);
		} else {
			holder.lineDownImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private View bindCreditMonthView(View convertView, int position,
			int creditDay) {

		CreditMonthViewHolder holder = null;
		BillSummary model = null;
		// Mirrors the deposit check: a view holding a DepositMonthViewHolder is replaced by a
		// freshly inflated credit layout.
		if (convertView == null || convertView.getTag() instanceof DepositMonthViewHolder) {

			convertView = getInflater().inflate(
					R.layout.credit_card_bill_layout, null);
			holder = new CreditMonthViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.credit_bill_month_layout_title_tv);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.credit_bill_month_date_tv);
			holder.outlayText = (TextView) convertView
					.findViewById(R.id.credit_bill_month_outlay_tv);
			holder.lineDownImage = (ImageView) convertView
					.findViewById(R.id.line_credit_down);
			convertView.setTag(holder);
		} else {
			holder = (CreditMonthViewHolder) convertView.getTag();
		}

		model = data.get(position);

		int day = model.getDay();
		String titleStr = String.format(context.getString(R.string.bill_months_txt), day);
		holder.titleText.setText(titleStr);

		holder.dateText.setText(model.getTitle() + "-" + model.getRemark());

		holder.outlayText.setText(amountFormat.format(model.getOutlay(true)));

		if ((getCount() - 1) == position) {
			holder.lineDownImage.setVisibility(View.INVISIBLE);
		} else {
			holder.lineDownImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		int day = data.get(position).getDay();

		// A negative day marks a year header; zero or above is a month row.
		return day < 0 ? TYPE_YEAR : TYPE_MONTH;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		int day = data.get(position).getDay();
		// Year headers cannot be clicked.
		return day < 0 ? false : true;
	}

	private static class YearViewHolder {
		TextView yearText;
	}

	private static class DepositMonthViewHolder {
		TextView titleText;
		TextView dateText;
		TextView outlayText;
		TextView incomeText;
		ImageView lineDownImage;
	}

	private static class CreditMonthViewHolder {
		TextView titleText;
		TextView dateText;
		TextView outlayText;
		ImageView lineDownImage;
	}
}
