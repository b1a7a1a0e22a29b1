/*
 * Binds push messages into list rows that show a title, a time and a right-arrow icon. Clicking
 * the icon reports the row position to the OnDeleteListener the owner registered; if no listener
 * is set, clicks do nothing.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.PushModel;

import java.util.List;

/**
 * 消息列表数据Adapter
 * 
 */
public class MsgListAdapter extends BaseListAdapter<PushModel> {
	private boolean editable = false;
	
	private OnDeleteListener listener;
	public MsgListAdapter(Context context, List<PushModel> dataList) {
		super(context, dataList);
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		this.listener = listener;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parentView) {
		MsgViewHolder holder;
		if (convertView == null) {
			holder = new MsgViewHolder();
			convertView = getInflater().inflate(R.layout.msg_list_item_layout, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.msg_list_item_title_tv);
			holder.timeText = (TextView) convertView.findViewById(R.id.msg_list_item_time_tv);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.msg_list_item_delete_iv);
			// Done once at inflation; binding never hides it, so recycled rows keep it visible.
			holder.timeText.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (MsgViewHolder) convertView.getTag();
		}

		PushModel pushModel = this.data.get(index);
		// Falls back to the message body when the title is null or empty, as TextUtils.isEmpty
		// treats both.
		holder.titleText.setText(TextUtils.isEmpty(pushModel.getTitle())
				? pushModel.getMessage()
				: pushModel.getTitle());
		// Both colours are set on every bind so a recycled row never keeps the read or unread
		// colour of its previous message.
		holder.titleText.setTextColor(pushModel.isRead()
				? context.getResources().getColor(R.color.text_color_gray_6f4848)
				: context.getResources().getColor(R.color.text_color_black_252525));
		holder.timeText.setText(pushModel.getExtras().getMsg_time());

		holder.deleteIcon.setImageResource(R.drawable.arrow_right);
		// A new listener is made on each bind so a recycled row reports its current position, not
		// the one it was first created for.
		holder.deleteIcon.setOnClickListener(new DeleteClickListener(index));
		
		return convertView;
	}

	private class DeleteClickListener implements View.OnClickListener {
		private int position = -1;

		public DeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (null != listener) {
				listener.onDelete(this.position);
			}
		}
	}

	private static class MsgViewHolder {
		TextView titleText;
		TextView timeText;
		ImageView deleteIcon;
	}
	
	public interface OnDeleteListener{
		void onDelete(int position);
	}
}
