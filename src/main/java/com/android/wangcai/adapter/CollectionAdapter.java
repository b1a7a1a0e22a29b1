/*
 * Binds saved information items into a list row showing each item's title and description. The two
 * text views are found once when a row is inflated and kept in its tag, so recycled rows are
 * refilled without lookups.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.InformationModel;

import java.util.List;

public class CollectionAdapter extends BaseListAdapter<InformationModel> {

	public CollectionAdapter(Context ctx, List<InformationModel> data) {
		super(ctx, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionViewHolder holder = null;
		if (convertView == null) {
			holder = new CollectionViewHolder();
			// Passing the parent with attachToRoot false applies the parent's layout parameters
			// without adding the view; the list adds the returned view itself.
			convertView = getInflater().inflate(
					R.layout.collection_item_layout, parent, false);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.info_name);
			holder.desText = (TextView) convertView.findViewById(R.id.info_des);
			convertView.setTag(holder);
		} else {
			holder = (CollectionViewHolder) convertView.getTag();
		}
		InformationModel item = data.get(position);
		holder.nameText.setText(item.getTitle());
		holder.desText.setText(item.getDesc());

		return convertView;
	}

	private static class CollectionViewHolder {
		TextView nameText, desText;
	}
}
