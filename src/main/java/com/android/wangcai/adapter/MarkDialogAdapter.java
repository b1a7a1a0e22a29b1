/*
 * Fills a GridDialog's grid with category choices, each showing a Category's icon and name. The
 * array is indexed directly by position, and both getItem and getItemId return the position
 * itself, so a click handler maps the position back to the array. setItems swaps the array without
 * redrawing.
 */
package com.android.wangcai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.dialog.GridDialog;
import com.android.wangcai.model.Category;

public class MarkDialogAdapter extends BaseAdapter {

    protected GridDialog host;
    private LayoutInflater inflater;
    /**
     * Indexed directly by position; getCount returns its length.
     */
    Category[] items;

    public MarkDialogAdapter(GridDialog host, Category[] items) {
        this.host = host;
        this.inflater = LayoutInflater.from(host.getContext());
        this.items = items;
    }

    public void setItems(Category[] items) {
        // Only the reference changes; notifyDataSetChanged has to be called for the grid to show
        // the new array.
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Category at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarkViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mark_dialog_layout, null);
            holder = new MarkViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.mark_dialog_image);
            holder.text = (TextView) convertView
                    .findViewById(R.id.mark_dialog_tv);
            convertView.setTag(holder);
        } else {
            holder = (MarkViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(items[position].getIconResId());
        holder.text.setText(items[position].getName());
        return convertView;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    private static class MarkViewHolder {
        ImageView icon;
        TextView text;
    }
}
