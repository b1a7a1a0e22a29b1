/*
 * Shows a list of plain strings, one per row, using the single text view of the options dialog
 * item layout and a holder cached in each row's tag.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.wangcai.R;

import java.util.List;

/**
 * 选项Adapter
 * 
 */
public class OptionsAdapter extends BaseListAdapter<String> {
	public OptionsAdapter(Context context, List<String> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		OptionsViewHolder holder;
		if (convertView == null) {
			holder = new OptionsViewHolder();
			convertView = getInflater().inflate(R.layout.options_dialog_item_layout, null);
			holder.textView = (TextView) convertView.findViewById(R.id.options_dialog_item_option_tv);
			convertView.setTag(holder);
		} else {
			holder = (OptionsViewHolder) convertView.getTag();
		}

		// The row text is set on every bind, replacing whatever string a recycled row showed
		// before.
		String content = data.get(position);
		holder.textView.setText(content);

		return convertView;
	}

	private static class OptionsViewHolder {
		TextView textView;
	}
}
