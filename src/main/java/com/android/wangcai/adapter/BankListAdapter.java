/*
 * Shows credit card items as rows of a bank name and an icon loaded from the item's icon URL. Rows
 * are recycled through a holder kept in the view's tag, so child views are looked up only for
 * newly inflated rows. getCount and getItem read straight from the list reference given to the
 * constructor.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.util.ImageLoader;
import com.android.wangcai.model.CreditCardItem;

import java.util.List;

public class BankListAdapter extends BaseAdapter {
    private List<CreditCardItem> items = null;
    private Context context = null;

    public BankListAdapter(Context context, List<CreditCardItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Obtained on every call but used only when a new row must be inflated.
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        BankListViewHolder holder;

        if (convertView == null) {
            holder = new BankListViewHolder();
            // Inflated with the parent for layout parameters but not attached, because the list
            // view attaches the returned row itself.
            convertView = layoutInflater.inflate(R.layout.bank_car_ency_list_item, parent, false);

            holder.nameTv = (TextView) convertView.findViewById(R.id.bank_car_ency_name);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.bank_car_ency_icon);

            convertView.setTag(holder);
        } else {
            holder = (BankListViewHolder) convertView.getTag();
        }

        CreditCardItem item = items.get(position);

        String bankName=item.getBankName();
        String iconUrl=item.getIconUrl();

        // The shared loader is fetched per row and given the item's URL, the icon view and the
        // default list icon drawable.
        ImageLoader imageLoader=ImageLoader.getInstance(context);
        imageLoader.displayUrl(iconUrl, holder.iconIv, R.drawable.default_list_icon, true);

        holder.nameTv.setText(bankName);

        return convertView;
    }

    private static class BankListViewHolder{
        TextView nameTv;
        ImageView iconIv;
    }

}
