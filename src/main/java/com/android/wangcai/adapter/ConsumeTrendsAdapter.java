/*
 * Feeds a non-clickable list of spending summaries that mixes year header rows and month rows.
 * Each BillSummary with a negative getDay() becomes a year row. Every other one becomes a month
 * row with a column bar scaled against maxAmount, the largest outlay found when data is passed in.
 * Recycled rows carry a view holder in their tag, built from the layout that matches the row's
 * type.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.BillSummary;
import com.android.wangcai.widget.ConsumeTrendsColumnView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 消费趋势列表Adapter
 * 
 */
public class ConsumeTrendsAdapter extends BaseListAdapter<BillSummary> {
	private static final int VIEW_TYPE_YEAR = 0; // 年视图
	private static final int VIEW_TYPE_MONTH = 1; // 月视图
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Largest getOutlay(false) seen, truncated to int; it is only ever raised, in the constructor
	 * and in setData, and is never reset.
	 */
	private int maxAmount = 0;

	public ConsumeTrendsAdapter(Context context,
			List<BillSummary> dataList) {
		super(context, dataList);
		
		// Example: outlays 120.75 and 80.5 leave maxAmount at 120, so the second row later calls
		// setValue(120, 80).
		for (BillSummary item : dataList) {
			if (maxAmount < item.getOutlay(false)) {
				maxAmount = (int) item.getOutlay(false);
			}
		}
	}

	@Override
	public void setData(List<BillSummary> data) {
		super.setData(data);
		for (BillSummary item : data) {
			if (maxAmount < item.getOutlay(false)) {
				maxAmount = (int) item.getOutlay(false);
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// The type decides which layout a row was inflated with, so ListView only hands back a
		// convertView of the same type; getViewTypeCount must stay 2 to match.
		return data.get(position).getDay() < 0 ? VIEW_TYPE_YEAR
				: VIEW_TYPE_MONTH;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Together with areAllItemsEnabled, this means no row can be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		return getItemViewType(position) == VIEW_TYPE_YEAR ? getYearView(
				convertView, position) : getMonthView(convertView, position);
	}

	/**
	 * 获得年视图View
	 */
	private View getYearView(View convertView, int index) {
		ConsumeTrendsViewHolder holder;
		if (convertView == null) {
			holder = new ConsumeTrendsViewHolder();

			convertView = getInflater()
					.inflate(R.layout.bill_year_layout, null);
			holder.yearText = (TextView) convertView
					.findViewById(R.id.bill_year_tv);
			convertView.setTag(holder);
		} else {
			holder = (ConsumeTrendsViewHolder) convertView.getTag();
		}

		BillSummary item = this.data.get(index);
		holder.yearText.setText(item.getType() + "年");

		return convertView;
	}

	/**
	 * 获得月视图View
	 */
	private View getMonthView(View convertView, int index) {
		ConsumeTrendsViewHolder holder;
		if (convertView == null) {
			convertView = getInflater()
					.inflate(R.layout.consume_trends_item, null);
			holder = new ConsumeTrendsViewHolder();
			holder.monthTitle = (TextView) convertView
					.findViewById(R.id.bill_month_layout_title_tv);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.bill_month_layout_date_tv);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.moth_consume_tv);
			holder.trendsView = (ConsumeTrendsColumnView) convertView
					.findViewById(R.id.moth_consume_trends_view);
			holder.lineView = (ImageView) convertView
					.findViewById(R.id.line_down);

			convertView.setTag(holder);
		} else {
			holder = (ConsumeTrendsViewHolder) convertView.getTag();
		}

		BillSummary item = this.data.get(index);
		// 月title
		String monthTitle = item.getDay() + "月";
		holder.monthTitle.setText(monthTitle);
		// 日期
		String date = item.getTitle() + "-" + item.getRemark();
		date = date.replace("月", ".");
		date = date.replace("日", "");
		holder.dateText.setText(date);

		// 消费总金额
		holder.amountText.setText(decimalFormat.format(item.getOutlay(false)));

		holder.trendsView.setValue(maxAmount, (int) item.getOutlay(false));
		// The divider under the last row is hidden; the else branch shows it again because a
		// recycled row may have been the last one before.
		if (index == getCount() - 1) {
			holder.lineView.setVisibility(View.INVISIBLE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ConsumeTrendsViewHolder {
		TextView yearText;
		TextView monthTitle;
		TextView dateText;
		TextView amountText; // 消费总金额
		ConsumeTrendsColumnView trendsView;
		ImageView lineView;
	}
}
