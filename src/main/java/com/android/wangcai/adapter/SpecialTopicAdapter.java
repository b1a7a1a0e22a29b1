/*
 * Lists special topics as a banner image over a title. Every image gets the same height, computed
 * once from the screen width. Each image is loaded from its URL through the shared ImageLoader,
 * with a default drawable shown meanwhile.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.SpecialTopic;
import com.android.wangcai.util.ImageLoader;

import java.util.List;

public class SpecialTopicAdapter extends BaseListAdapter<SpecialTopic>{

	private ImageLoader imageLoader;
	private DisplayMetrics displayMetrics;
	private int itemHeight = 0;
	
	public SpecialTopicAdapter(Context context, List<SpecialTopic> data) {
		super(context, data);
		displayMetrics = context.getResources().getDisplayMetrics();
		imageLoader = ImageLoader.getInstance(context);
		
		// Example: on a screen 1080 pixels wide, (1080 - 30) / 2.6141732 is about 401.66, so each
		// image is 401 pixels tall.
		itemHeight = (int)((displayMetrics.widthPixels - 30) / 2.6141732f);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		SpecialTopicViewHolder holder;
		if (convertView == null) {
			holder = new SpecialTopicViewHolder();
			convertView = getInflater().inflate(R.layout.special_topic_item_layout, null);
			holder.image = (ImageView) convertView.findViewById(R.id.special_topic_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.special_topic_item_title);
			
			// Applied only when a row is inflated; recycled rows keep these params, so the height
			// stays the same afterwards.
			holder.image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight));
			
			convertView.setTag(holder);
		} else {
			holder = (SpecialTopicViewHolder) convertView.getTag();
		}

		SpecialTopic topic = this.data.get(position);
		// Called on every bind so a recycled row's image is replaced with this topic's URL.
		imageLoader.displayUrl(topic.getImageUrl(), holder.image, R.drawable.special_topic_default, false);
		holder.title.setText(topic.getTitle());
		return convertView;
	}
	
	private static class SpecialTopicViewHolder{
		ImageView image;
		TextView title;
	}

}
