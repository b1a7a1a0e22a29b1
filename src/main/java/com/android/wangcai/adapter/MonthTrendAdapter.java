/*
 * Builds a list of year header rows and month rows from monthly totals. A positive year marks a
 * header; any other row is a month of the nearest header above it. Month rows show the total, a
 * bar scaled against the largest total seen, and the date range. toggleExpanded flips a
 * per-position flag and redraws, and an expanded month fills its nested card list through a
 * CardTrendAdapter cached on that list.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.FinanceRecord;
import com.android.wangcai.model.MonthlyTotal;
import com.android.wangcai.widget.ConsumeTrendsColumnView;
import com.android.wangcai.widget.FixedListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonthTrendAdapter extends BaseListAdapter<MonthlyTotal> {


	/**
	 * View type ids must stay within 0 to getViewTypeCount()-1 for the list view's recycler, and
	 * these two values do.
	 */
	private static final int TYPE_YEAR=0;
	private static final int TYPE_MONTH=1;
	
	private DecimalFormat amountFormat=new DecimalFormat("0.00");
	private SimpleDateFormat monthFormat=new SimpleDateFormat("MM.dd",Locale.CHINA);
	
	/**
	 * The largest total, truncated to int, over all data given so far. It only grows, because
	 * setData raises it and nothing lowers it.
	 */
	private int maxAmount=0;
	
	
	/**
	 * Expanded flags by position. Unset positions read as false, so every month starts collapsed,
	 * and the flags follow positions rather than items.
	 */
	private SparseBooleanArray expandedStates;

	public MonthTrendAdapter(Context context,
			List<MonthlyTotal> data) {
		super(context, data);
		
		// Totals of 80.5 and 120.7 leave maxAmount at 120, since the larger total is cast to int.
		for(MonthlyTotal model:data){
			if(maxAmount<model.getTotal()){
				maxAmount=(int)model.getTotal();
			}
		}
		
		// The size is only a capacity hint; the array starts empty.
		expandedStates=new SparseBooleanArray(data.size());
		
		initialize();
	}

	
	private void initialize(){
		
	}
	
	
	@Override
	public void setData(List<MonthlyTotal> data) {
		super.setData(data);
		
		for(MonthlyTotal model:data){
			if(maxAmount<model.getTotal()){
				maxAmount=(int)model.getTotal();
			}
		}
	}


	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// A year above zero marks a header row; zero or below marks a month row.
		return data.get(position).getYear()>0?TYPE_YEAR:TYPE_MONTH;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only month rows are enabled, so header rows cannot be selected.
		return data.get(position).getYear()<=0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Dispatches by view type. The recycler passes back a convertView of the same type, so
		// each bind method can cast the tag to its own holder class.
		return getItemViewType(position)==TYPE_YEAR?bindYearView(convertView, position)
				:bindMonthView(convertView, position);
	}

	private View bindYearView(View convertView, int position){
		YearViewHolder holder=null;
		
		if(convertView==null){
			holder=new YearViewHolder();
			
			convertView=getInflater().inflate(R.layout.bill_year_layout,null);
			holder.yearTv=(TextView) convertView.findViewById(R.id.bill_year_tv);
			
			convertView.setTag(holder);
		}else{
			holder=(YearViewHolder) convertView.getTag();
		}
		
		// The header shows the year followed by 年.
		holder.yearTv.setText(data.get(position).getYear()+"年");
		
		return convertView;
	}
	
	
	private View bindMonthView(View convertView, int position){
		
		MonthViewHolder holder=null;
		
		if(convertView==null){
			convertView=getInflater().inflate(R.layout.total_e_trend_item, null);
			
			holder=new MonthViewHolder();
			holder.monthTv=(TextView) convertView.findViewById(R.id.total_e_trend_item_month_tv);
			holder.rangeTv=(TextView) convertView.findViewById(R.id.total_e_trend_item_range_tv);
			holder.moneyTv=(TextView) convertView.findViewById(R.id.total_e_trend_item_money_tv);
			holder.trendsView=(ConsumeTrendsColumnView) convertView.findViewById(R.id.total_e_trend_item_trends_view);
			holder.lineDown=(ImageView) convertView.findViewById(R.id.total_e_trend_item_line_down);
			holder.arrow=(ImageView) convertView.findViewById(R.id.total_e_trend_item_arrow);
			
			holder.cardLine=(ImageView) convertView.findViewById(R.id.total_e_trend_item_card_line_iv);
			holder.cardList=(FixedListView) convertView.findViewById(R.id.total_e_trend_item_card_listview);
			
			
			convertView.setTag(holder);
		}else{
			holder=(MonthViewHolder) convertView.getTag();
		}
		
		MonthlyTotal monthModel=data.get(position);
		int month=monthModel.getMonth();
		
		holder.monthTv.setText(month+context.getResources().getString(R.string.month_1));
		
		// A month belongs to the year of the nearest year row above it.
		int year=0;
		// If no row at or above this one has a nonzero year, year stays 0, for example in a list
		// that starts with a month row.
		for(int i=position;year==0&&i>=0;i--){
			year=data.get(i).getYear();
		}
		String range=formatMonthRange(year,month);
		holder.rangeTv.setText(range);
		
		holder.moneyTv.setText(amountFormat.format(monthModel.getTotal()));
		
		//消费趋势
		holder.trendsView.setValue(maxAmount,(int)monthModel.getTotal());
		
		
		// Expanded rows get the up arrow and a nested card list bound to this month's records and
		// range. Collapsed rows hide the list, but the list keeps its adapter in its tag for later
		// reuse.
		if(expandedStates.get(position)){
			holder.arrow.setImageResource(R.drawable.arrow_up);
			bindCardList(holder.cardList, monthModel.getRecords(),range);
			
			holder.cardList.setVisibility(View.VISIBLE);
		}else{
			holder.arrow.setImageResource(R.drawable.arrow_down);
			holder.cardList.setVisibility(View.GONE);
		}
		
		// The last row hides its connector line with INVISIBLE, which keeps its space, and removes
		// the card line with GONE.
		if(position==getCount()-1){
			holder.lineDown.setVisibility(View.INVISIBLE);
			holder.cardLine.setVisibility(View.GONE);
		}else{
			holder.lineDown.setVisibility(View.VISIBLE);
			holder.cardLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	
	public void toggleExpanded(int position){
		// Unset positions read as false, so the first toggle expands the row.
		final boolean expanded=expandedStates.get(position);
		
		expandedStates.put(position,!expanded);
		
		// Redraws every row, so the toggled row rebinds with its new arrow and list state.
		notifyDataSetChanged();
	}
	
	
	
	private void bindCardList(FixedListView listView,ArrayList<FinanceRecord> data,String range){
		// The nested list stores its adapter in its own tag, so a recycled month row reuses it
		// instead of building a new one.
		CardTrendAdapter adapter=(CardTrendAdapter) listView.getTag();
		
		if(adapter==null){
			
			// Added only when the adapter is first created, so each nested list gets one divider
			// header however often it is rebound.
			listView.addHeaderView(createDivider());
			adapter=new CardTrendAdapter(context, data, range, maxAmount);
			listView.setAdapter(adapter);
			// Keeps the nested list from taking focus inside the outer row.
			listView.setFocusable(false);
			listView.setTag(adapter);
		}else{
			// Passes the outer maxAmount, so card bars share the same scale as the month bars.
			adapter.updateCard(data, range,maxAmount);
		}
	}
	
	
	private View createDivider(){
		View view=new View(context);
		// The divider is full width and 2 pixels high.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,2));
		return view;
	}
	

	/**
	 * Builds "MM.dd-MM.dd" for the month of the given year, from day 1 to the last day, or to
	 * today if the month has not ended. For example, month 2 in a non-leap year gives 02.01-02.28.
	 */
	private String formatMonthRange(int year,int month){
		// Only date fields are set, so the time of day stays at the current time when compared
		// with now below.
		Calendar c=Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		
		String begin=monthFormat.format(c.getTime());
		
		
		// Moving to the first of next month and back one day lands on this month's last day: month
		// 12 rolls into the next year and back to 12.31.
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH,-1);
		
		
		Calendar now=Calendar.getInstance();
	
		String end=null;
		
		if(c.after(now)){//本月还未结束
			end=monthFormat.format(now.getTime());
		}else{
			end=monthFormat.format(c.getTime());
		}
		
		return begin+"-"+end;
	}
	
	
	/**
	 * 月份条目的viewHolder
	 */
	private static class MonthViewHolder{
		TextView monthTv;
		TextView rangeTv;
		TextView moneyTv;
		ConsumeTrendsColumnView trendsView;
		ImageView arrow;
		FixedListView cardList;
		
		ImageView lineDown;
		ImageView cardLine;
	}
	/**
	 * 每年的viewHolder
	 */
	private static class YearViewHolder{
		TextView yearTv;
	}
}
