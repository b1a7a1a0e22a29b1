/*
 * Shows financial service entries as an icon and a name, loading each icon from its URL through
 * the ImageLoader. A hot badge appears only on the entry whose id is 2. Child views are found once
 * per inflated row and kept in the tag for reuse when the list recycles rows.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.FinancialServicesModel;
import com.android.wangcai.util.ImageLoader;

import java.util.List;

public class FinancialServicesAdapter extends
		BaseListAdapter<FinancialServicesModel> {
	private ImageLoader imageLoader;
	public FinancialServicesAdapter(Context ctx, List<FinancialServicesModel> data) {
		super(ctx, data);
		// One ImageLoader from getInstance for this context serves every row's icon.
		imageLoader = ImageLoader.getInstance(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FinancialViewHolder holder = null;
		if (convertView == null) {
			holder = new FinancialViewHolder();

			convertView = getInflater().inflate(
					R.layout.financial_services_item_layout, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.financial_services_item_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.financial_services_item_tv);
			holder.hotImage=(ImageView)convertView.findViewById(R.id.financial_services_hot);
			convertView.setTag(holder);
		} else {
			holder = (FinancialViewHolder) convertView.getTag();
		}
		FinancialServicesModel model = data.get(position);
		// Visibility is set in both branches because a recycled row may still show the badge of
		// the entry it last displayed.
		if(model.getId()==2){
			holder.hotImage.setVisibility(View.VISIBLE);
		}else{
			holder.hotImage.setVisibility(View.GONE);
		}
		// Passes financial_services_default as the default image resource together with the icon
		// URL.
		imageLoader.displayUrl(model.getIconUrl(), holder.icon, R.drawable.financial_services_default,false);
		holder.nameText.setText(model.getName());
		return convertView;
	}

	private static class FinancialViewHolder {
		ImageView icon, hotImage;
		TextView nameText;
	}

}
