/*
 * Shows SMS templates in the same row layout used for bank phone entries. Each row gets the name
 * and detail text, a fixed SMS icon, and a colour strip cycled by position. Row views are recycled
 * through a holder kept in the view tag, and the colour array is read from resources once at
 * construction.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.SmsTemplate;

import java.util.List;

public class BankServiceAdapter extends BaseAdapter {

	/**
	 * Kept by reference and read on every getCount and getView, so the caller owns its contents.
	 */
	private List<SmsTemplate> items = null;
	private Context context = null;
	private int[] colors = null;

	public BankServiceAdapter(Context c, List<SmsTemplate> items) {
		this.items = items;
		this.context = c;
		colors = context.getResources().getIntArray(
				R.array.bank_phone_color_list);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		BankServiceHolder holder = null;

		// Fresh rows are inflated against the parent without being attached, and their child views
		// are looked up once and stored in the holder. Recycled rows take the holder back from the
		// tag.
		if (convertView == null) {
			holder = new BankServiceHolder();
			v = inflater.inflate(R.layout.bank_phone_list_item, parent, false);
			holder.nameView = (TextView) v.findViewById(R.id.bank_service_name);
			holder.phoneView = (TextView) v
					.findViewById(R.id.bank_service_phone_call);
			holder.iconView = (ImageView) v.findViewById(R.id.item_icon);
			holder.colorView = v.findViewById(R.id.color_view);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (BankServiceHolder) v.getTag();
		}

		SmsTemplate model = items.get(position);
		// The name view shows getServiceName and the phone view shows getServiceDetail,
		// reusing the phone row's text slots.
		String name = model.getServiceName();
		String phone = model.getServiceDetail();
		holder.nameView.setText(name);
		holder.phoneView.setText(phone);
		// Cycles the strip colours; for example, with 4 colours, position 9 maps to index 1. The
		// colour array must not be empty.
		int index = position % colors.length;
		int color = colors[index];
		holder.colorView.setBackgroundColor(color);
		// Set on every bind, so a recycled row always ends up showing the SMS icon.
		holder.iconView.setImageResource(R.drawable.sms_send);
		return v;
	}

	private static class BankServiceHolder {
		TextView nameView;
		TextView phoneView;
		ImageView iconView;
		View colorView;
	}
}
