/*
 * Fills a menu grid with credit card entries, each showing a bank icon loaded from a URL and the
 * bank name. An entry without a bank name becomes an empty cell whose icon and selector are hidden
 * but keep their space and whose text is cleared. Child views are found once per inflated cell and
 * kept in the tag.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.CreditCardItem;
import com.android.wangcai.util.ImageLoader;

import java.util.List;

public class MenuIconAdapter extends BaseListAdapter<CreditCardItem> {
	private ImageLoader imageLoader;

	public MenuIconAdapter(Context ctx, List<CreditCardItem> data) {
		super(ctx, data);
		imageLoader = ImageLoader.getInstance(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconMenuViewHolder holder = null;
		if (convertView == null) {
			holder = new IconMenuViewHolder();
			convertView = getInflater().inflate(
					R.layout.menu_common_item_layout, null);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.menu_common_item_image);
			holder.selectorView = convertView
					.findViewById(R.id.menu_common_selector_view);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.menu_common_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (IconMenuViewHolder) convertView.getTag();
		}
		CreditCardItem item = data.get(position);
		// A null bank name marks a filler cell; INVISIBLE rather than GONE keeps the cell's size
		// so the grid stays aligned, and clearing the text removes any name left from a recycled
		// cell.
		if (item.getBankName() == null) {
			holder.iconImage.setVisibility(View.INVISIBLE);
			holder.selectorView.setVisibility(View.INVISIBLE);
			holder.titleText.setText(null);
		} else {
			// Both views are made visible again because a recycled cell may have been a filler
			// cell.
			holder.iconImage.setVisibility(View.VISIBLE);
			holder.selectorView.setVisibility(View.VISIBLE);
			// Passes menu_item_default as the default image resource together with the icon URL.
			imageLoader.displayUrl(item.getIconUrl(), holder.iconImage, R.drawable.menu_item_default, false);
			
			holder.titleText.setText(item.getBankName());
		}
		return convertView;
	}

	private static class IconMenuViewHolder {
		ImageView iconImage, badgeImage;
		View selectorView;
		TextView titleText;
	}
}
