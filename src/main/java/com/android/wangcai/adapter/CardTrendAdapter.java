/*
 * Shows one non-clickable row per card inside an expanded month. Each row has the card name and
 * number, a shared date range, the amount and a bar. The range and the bar's maximum apply to the
 * whole list. updateCard swaps the records together with both values and redraws, so a reused
 * nested list can show another month.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.FinanceRecord;
import com.android.wangcai.widget.ConsumeTrendsColumnView;

import java.text.DecimalFormat;
import java.util.List;

public class CardTrendAdapter extends BaseListAdapter<FinanceRecord> {

	private String rangeText;
	/**
	 * Two decimal places: 12.5 prints as 12.50.
	 */
	private DecimalFormat amountFormat=new DecimalFormat("0.00");
	/**
	 * Upper bound for every row's bar, supplied by the caller rather than computed from the
	 * records.
	 */
	private int maxValue;
	
	
	
	public CardTrendAdapter(Context context, List<FinanceRecord> data,String rangeText,int maxValue) {
		super(context, data);
		
		this.rangeText=rangeText;
		this.maxValue=maxValue;
		
	}
	
	
	/**
	 * Replaces the records, range and maximum together before notifying, so no row is redrawn with
	 * a mix of old and new values.
	 */
	public void updateCard(List<FinanceRecord> data,String rangeText,int maxValue){
		setData(data);
		
		this.rangeText=rangeText;
		this.maxValue=maxValue;
		
		notifyDataSetChanged();
		
	}

	@Override
	public boolean isEnabled(int position) {
		// Returns false for every row, so no card row responds to clicks.
		return false;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CardTrendViewHolder holder=null;
		if(convertView==null){
			holder=new CardTrendViewHolder();
			convertView=getInflater().inflate(R.layout.total_trend_card_item_layout, null);
			
			holder.cardTv=(TextView) convertView.findViewById(R.id.total_trend_card_item_card_tv);
			holder.rangeTv=(TextView) convertView.findViewById(R.id.total_trend_card_item_range_tv);
			holder.moneyTv=(TextView) convertView.findViewById(R.id.total_trend_card_item_money_tv);
			holder.trendsView=(ConsumeTrendsColumnView) convertView.findViewById(R.id.total_trend_card_item_trends_view);
			
			convertView.setTag(holder);
		}else{
			holder=(CardTrendViewHolder) convertView.getTag();
		}
		
		FinanceRecord model=data.get(position);
		holder.cardTv.setText(model.getCardName()+model.getCardNum());
		holder.rangeTv.setText(rangeText);
		holder.moneyTv.setText(amountFormat.format(model.getAmount()));
		
		//消费趋势
		int color=0xFFC1BAAA;
		// The amount is cast to int, dropping the fraction: 99.9 is drawn as 99 against maxValue.
		holder.trendsView.setValueWithColor(maxValue, (int)model.getAmount(), color);
		
		return convertView;
	}
	

	private static class CardTrendViewHolder{
		TextView cardTv;
		TextView rangeTv;
		TextView moneyTv;
		ConsumeTrendsColumnView trendsView;
	}
}
