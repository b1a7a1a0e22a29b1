/*
 * Adapts a list of bank service entries into list rows. Each row shows the service type name, the
 * phone number after a fixed call label, and a colour strip. Rows are recycled through a holder
 * stored in the view tag, and the strip colours cycle through a colour array loaded once from
 * resources.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.BankServiceModel;

import java.util.List;

public class BankPhoneAdapter extends BaseAdapter {
	/**
	 * Held by reference, so any changes the caller makes show up on the next getCount or getView
	 * call.
	 */
	private List<BankServiceModel> bankPhones = null;
	private Context context = null;
	/**
	 * Loaded in the constructor, and it must hold at least one colour because getView takes a
	 * remainder by its length.
	 */
	private int[] colors = null;

	public BankPhoneAdapter(Context ctx, List<BankServiceModel> phones) {
		bankPhones = phones;
		context = ctx;
		colors = context.getResources().getIntArray(
				R.array.bank_phone_color_list);
	}

	@Override
	public int getCount() {
		return bankPhones.size();
	}

	@Override
	public Object getItem(int position) {
		return bankPhones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		BankPhoneHolder holder = null;
		
		// A null convertView means a fresh row: it is inflated and its child views are cached in a
		// holder. Otherwise the holder kept in the tag is reused, which skips the findViewById
		// calls.
		if (convertView == null) {
			holder = new BankPhoneHolder();
			
			view = inflater.inflate(R.layout.bank_phone_list_item, parent, false);
			holder.nameView = (TextView) view
					.findViewById(R.id.bank_service_name);
			holder.phoneView = (TextView) view
					.findViewById(R.id.bank_service_phone_call);
			holder.colorView = view.findViewById(R.id.color_view);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (BankPhoneHolder) view.getTag();
		}
		
		BankServiceModel model = bankPhones.get(position);
		String name = model.getServiceTypeName();
		String phone = model.getPhone();

		holder.nameView.setText(name);
		holder.phoneView.setText("拨打  " + phone);
		// Colours repeat by position; for example, with 5 colours, position 7 uses index 2.
		int index = position % colors.length;
		int color = colors[index];

		holder.colorView.setBackgroundColor(color);

		return view;
	}

	private static class BankPhoneHolder {
		TextView nameView;
		TextView phoneView;
		View colorView;
	}
}
