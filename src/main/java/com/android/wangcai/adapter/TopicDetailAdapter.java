/*
 * Lists the articles of a topic as title and description rows, colouring each row by whether
 * ReadInfoDao marks its id as read. Every row uses the same article layout with a holder cached in
 * its tag. The read status is looked up again on each bind, so rows redrawn after an article is
 * opened show the new colour.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.database.ReadInfoDao;
import com.android.wangcai.model.InformationModel;

import java.util.List;

public class TopicDetailAdapter extends BaseListAdapter<InformationModel> {

	private ReadInfoDao readStatusManager;

	public TopicDetailAdapter(Context context, List<InformationModel> data) {
		super(context, data);
		this.data = data;
		// ReadInfoDao is obtained through getInstance with this adapter's context and kept for all
		// later binds.
		readStatusManager = ReadInfoDao.getInstance(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		return getArticleView(convertView, position);
	}

	/**
	 * 文章类型View
	 */
	private View getArticleView(View convertView, int index) {
		TopicDetailViewHolder holder;
		if (convertView == null) {
			holder = new TopicDetailViewHolder();
			convertView = getInflater().inflate(
					R.layout.topic_detail_item_article_layout, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.info_name);
			holder.descText = (TextView) convertView.findViewById(R.id.info_des);
			convertView.setTag(holder);
		} else {
			holder = (TopicDetailViewHolder) convertView.getTag();
		}

		holder.nameText.setText(data.get(index).getTitle());
		holder.descText.setText(data.get(index).getDesc());

		// 是否已读
		if (readStatusManager.isInfoRead(data.get(index).getId())) {
			holder.nameText.setTextColor(convertView.getContext()
					.getResources().getColor(R.color.text_color_797979));
			holder.descText.setTextColor(convertView.getContext()
					.getResources().getColor(R.color.text_color_797979));
		} else {
			holder.nameText.setTextColor(convertView.getContext()
					.getResources().getColor(R.color.text_color_972708));
			holder.descText.setTextColor(convertView.getContext()
					.getResources().getColor(R.color.text_color_464646));
		}

		return convertView;
	}

	private static class TopicDetailViewHolder {
		// 文章类型View
		TextView nameText; // 文章名
		TextView descText; // 文章描述
	}
}
