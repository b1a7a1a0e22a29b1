/*
 * Fills a menu grid with tags, each showing a drawable icon and a label; a tag with a null label
 * becomes an empty cell. It inflates the common menu item layout, so it looks up the same view ids
 * as the other menu adapters. The found views are kept in the tag so recycled cells skip the
 * lookups.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.Tag;
import com.android.wangcai.util.ImageLoader;

import java.util.List;

public class MenuImageAdapter extends BaseListAdapter<Tag> {
    /**
     * Obtained in the constructor, while the icons here are set from resource ids.
     */
    private ImageLoader imageLoader;

    public MenuImageAdapter(Context ctx, List<Tag> data) {
        super(ctx, data);
        imageLoader = ImageLoader.getInstance(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuImageViewHolder holder = null;
        if (convertView == null) {
            holder = new MenuImageViewHolder();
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
            holder = (MenuImageViewHolder) convertView.getTag();
        }
        Tag item = data.get(position);
        // A null label marks a filler cell; icon and selector stay INVISIBLE so the cell keeps its
        // size, and the text is cleared so no label remains from a recycled cell.
        if (item.getLabel() == null) {
            holder.iconImage.setVisibility(View.INVISIBLE);
            holder.selectorView.setVisibility(View.INVISIBLE);
            holder.titleText.setText(null);
        } else {
            // Both views are made visible again because a recycled cell may have been a filler
            // cell.
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.selectorView.setVisibility(View.VISIBLE);
            // getIconResId() is used directly as a drawable resource id, so it must name an existing
            // drawable.
            holder.iconImage.setImageResource(item.getIconResId());
            // The label is set after the icon so a recycled cell shows this tag's text and
            // drawable together.
            holder.titleText.setText(item.getLabel());
        }
        return convertView;
    }

    private static class MenuImageViewHolder {
        ImageView iconImage;
        View selectorView;
        TextView titleText;
    }
}
