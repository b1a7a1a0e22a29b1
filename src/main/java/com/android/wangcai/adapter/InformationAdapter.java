/*
 * Lists information articles with title and description, greying out the ones already read. Read
 * state comes from the ReadInfoDao instance and is checked by item id each time a row is bound, so
 * an item marked read changes color on its next bind. The recommend icon is hidden on every row.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.database.ReadInfoDao;
import com.android.wangcai.model.InformationModel;

import java.util.List;

public class InformationAdapter extends BaseListAdapter<InformationModel> {

    /**
     * Obtained once in the constructor and queried on every bind.
     */
    ReadInfoDao readRecorder = null;

    public InformationAdapter(Context ctx, List<InformationModel> data) {
        // Uses the context-only constructor and then sets the inherited data field directly.
        super(ctx);
        this.data = data;
        this.readRecorder = ReadInfoDao.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InformationViewHolder holder = null;
        if (convertView == null) {
            holder = new InformationViewHolder();
            convertView = getInflater().inflate(R.layout.information_list_item,
                    null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.info_name);
            holder.recommendIcon = (ImageView) convertView
                    .findViewById(R.id.recommend_icon);
            holder.desText = (TextView) convertView.findViewById(R.id.info_des);
            convertView.setTag(holder);
        } else {
            holder = (InformationViewHolder) convertView.getTag();
        }

        InformationModel model = data.get(position);

        holder.nameText.setText(model.getTitle());
        // Both text colors are set in each branch because a recycled row may still carry the
        // colors of the item it last showed.
        if (readRecorder.isInfoRead(model.getId())) {
            holder.nameText.setTextColor(convertView.getContext()
                    .getResources().getColor(R.color.text_color_797979));
            holder.desText.setTextColor(convertView.getContext().getResources()
                    .getColor(R.color.text_color_797979));
        } else {
            holder.nameText.setTextColor(convertView.getContext()
                    .getResources().getColor(R.color.text_color_972708));
            holder.desText.setTextColor(convertView.getContext().getResources()
                    .getColor(R.color.text_color_464646));
        }
        holder.desText.setText(model.getDesc());

        // INVISIBLE keeps the icon's space in the row, so the text sits in the same place on every
        // row.
        holder.recommendIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    private static class InformationViewHolder {
        TextView nameText;
        ImageView recommendIcon;
        TextView desText;
    }

}
