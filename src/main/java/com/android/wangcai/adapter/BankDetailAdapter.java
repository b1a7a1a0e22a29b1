/*
 * List adapter that inflates one row per BankDetail, with a text and an icon. Recycled rows are
 * reused through a holder kept in the view tag. Icons come from the shared ImageLoader, with a
 * default drawable as the fallback. The row position doubles as the item id.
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
import com.android.wangcai.util.ImageLoader;
import com.android.wangcai.model.BankDetail;

import java.util.List;

/**
 * Shows banks with a name and an icon. The list is held by reference, so callers must call
 * notifyDataSetChanged after changing it.
 */
public class BankDetailAdapter extends BaseAdapter {

	/**
	 * Must not be null, since getCount calls size on it.
	 */
	private List<BankDetail> items = null;
	private Context context = null;

	public BankDetailAdapter(Context c, List<BankDetail> items) {
		this.items = items;
		this.context = c;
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
		View v;
		BankDetailHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new row stores its holder as the tag and a recycled row reads it back, so each row
		// view looks up its two children only once.
		if (convertView == null) {
			holder = new BankDetailHolder();
			v = inflater.inflate(R.layout.bank_car_ency_list_item, parent,
					false);
			holder.nameView = (TextView) v.findViewById(R.id.bank_car_ency_name);
			holder.iconView = (ImageView) v
					.findViewById(R.id.bank_car_ency_icon);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (BankDetailHolder) v.getTag();
		}

		BankDetail item = items.get(position);
		// The bank code is shown as the name, and the bank name field is passed to the loader as
		// the bank id.
		String name = item.getBankCode();
		holder.nameView.setText(name);

		String bankId = item.getBankName();
		ImageLoader loader = ImageLoader.getInstance(context);
		// Runs on every bind, including recycled rows whose icon view still shows the previous
		// bank.
		loader.displayBank(context, bankId, holder.iconView,
				R.drawable.default_list_icon);
		
		return v;
	}

	private static class BankDetailHolder {
		TextView nameView;
		ImageView iconView;
	}
}
