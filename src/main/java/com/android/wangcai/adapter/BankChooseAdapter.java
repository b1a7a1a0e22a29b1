/*
 * Lists bank details for choosing a bank, one row per item with a text view and an icon. getView
 * inflates a row only when none is recycled. It keeps the row's two child views in a holder set as
 * the view's tag.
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
import com.android.wangcai.model.BankDetail;

import java.util.List;

public class BankChooseAdapter extends BaseAdapter {
    private List<BankDetail> items = null;
    private Context context = null;

    public BankChooseAdapter(Context context, List<BankDetail> items) {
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
        // The row id is simply the row's position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Obtained on every call but used only when a new row must be inflated.
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        BankChooseViewHolder holder;

        if (convertView == null) {
            holder = new BankChooseViewHolder();
            // Inflated with the parent for layout parameters but not attached, because the list
            // view attaches the returned row itself.
            convertView = layoutInflater.inflate(R.layout.bank_choose_list_item, parent, false);
            holder.nameTv = (TextView) convertView.findViewById(R.id.bank_choose_item_name);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.bank_choose_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (BankChooseViewHolder) convertView.getTag();
        }

        BankDetail bank = items.get(position);

        // The text view shows the bank code, while the icon is looked up by the bank name, passing
        // the default list icon drawable.
        String bankCode = bank.getBankCode();
        holder.nameTv.setText(bankCode);
        String bankName = bank.getBankName();
        ImageLoader.getInstance(context).displayBank(context, bankName, holder.iconIv, R.drawable.default_list_icon);

        return convertView;
    }

    private static class BankChooseViewHolder {
        TextView nameTv;
        ImageView iconIv;
    }

}
