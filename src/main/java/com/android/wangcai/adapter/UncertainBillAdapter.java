/*
 * Lists trade records as rows of content text and a date written with 年, 月 and 日, joined by a
 * vertical connector line that is hidden on the last row. Rows are recycled through a holder kept
 * in the view's tag.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.TradeRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 不确定账单列表适配器
 */
public class UncertainBillAdapter extends BaseListAdapter<TradeRecord> {

	/**
	 * Gives a four-digit year and a two-digit month and day, each followed by 年, 月 or 日.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
	
	public UncertainBillAdapter(Context context,
			List<TradeRecord> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		UncertainBillViewHolder holder=null;
		
		if(convertView==null){
			holder=new UncertainBillViewHolder();
			
			convertView=getInflater().inflate(R.layout.uncertain_bill_item_layout, null);
			
			holder.titleTv=(TextView) convertView.findViewById(R.id.uncertain_bill_item_tv);
			holder.dateTv=(TextView) convertView.findViewById(R.id.uncertain_bill_item_date_tv);
			holder.lineDownIv=(ImageView) convertView.findViewById(R.id.uncertain_bill_item_line_down_iv);
			
			convertView.setTag(holder);
		}else{
			holder=(UncertainBillViewHolder) convertView.getTag();
		}
		
		TradeRecord model=data.get(position);
		holder.titleTv.setText(model.getContent());
		// The trade time is read as epoch milliseconds.
		holder.dateTv.setText(dateFormat.format(new Date(model.getTime())));
		
		// Compared with the data size, so only the final row hides the line. INVISIBLE keeps that
		// row the same height as the others.
		if(position==data.size()-1){
			holder.lineDownIv.setVisibility(View.INVISIBLE);
		}else{
			holder.lineDownIv.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	
	private static class UncertainBillViewHolder{
		TextView titleTv;
		TextView dateTv;
		ImageView lineDownIv;
	}
}
