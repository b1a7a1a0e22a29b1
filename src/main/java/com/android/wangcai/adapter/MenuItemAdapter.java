/*
 * Fills a menu grid with financial service entries using the common menu item layout, loading each
 * icon from its URL through the ImageLoader. An entry whose id is -1 becomes an empty cell with
 * hidden icon and selector and no text. Child views are found once per inflated cell and kept in
 * the tag for reuse.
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

public class MenuItemAdapter extends BaseListAdapter<FinancialServicesModel> {
    private ImageLoader imageLoader;

    public MenuItemAdapter(Context ctx, List<FinancialServicesModel> data) {
        super(ctx, data);
        // One ImageLoader from getInstance for this context serves every cell's icon.
        imageLoader = ImageLoader.getInstance(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder holder = null;
        if (convertView == null) {
            holder = new MenuItemViewHolder();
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
            holder = (MenuItemViewHolder) convertView.getTag();
        }
        FinancialServicesModel item = data.get(position);
        // An id of -1 marks a filler cell; INVISIBLE keeps the cell's size so the grid stays
        // aligned, and clearing the text removes any name left from a recycled cell.
        if (item.getId() == -1) {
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
            
            holder.titleText.setText(item.getName());
        }
        return convertView;
    }

    private static class MenuItemViewHolder {
        ImageView iconImage, badgeImage;
        View selectorView;
        TextView titleText;
    }
}
