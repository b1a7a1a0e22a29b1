/*
 * Dialog that fills a GridView with the category set chosen by propertyType. A tap is reported as
 * the index plus the category. The items array is kept next to the adapter so that onItemClick can
 * look up the tapped category by position, and loadItems swaps the two together.
 */
package com.android.wangcai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.MarkDialogAdapter;
import com.android.wangcai.model.Category;

/**
 * 带标题的类别图标网格对话框。propertyType 1为收入类别，2为支出类别。
 * 点中一格时对话框自己关闭，再把序号和类别交给监听器。
 */
public class GridDialog extends Dialog implements AdapterView.OnItemClickListener {

	private TextView titleText;
	private MarkDialogAdapter adapter;
	private Category[] items;
	private OnGridItemSelectedListener listener;

	public GridDialog(Context context, int propertyType) {
		super(context, R.style.custom_dialog_theme);
		setContentView(R.layout.simple_gridview_dialog);
		titleText = (TextView) findViewById(R.id.simple_grid_dialog_title_tv);
		GridView gridView = (GridView) findViewById(R.id.gridView_dialog);
		items = getCategories(propertyType);
		adapter = new MarkDialogAdapter(this, items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private static Category[] getCategories(int propertyType) {
		switch (propertyType) {
		case 1:
			return Category.getIncomeCategories();
		case 2:
			return Category.getExpenseCategories();
		default:
			// Any other type yields an empty grid rather than an error.
			return new Category[0];
		}
	}

	/**
	 * An overload for String. A call with a CharSequence argument resolves to Dialog.setTitle
	 * instead and does not reach this title view.
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setOnGridItemSelectedListener(OnGridItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 换成另一种类别并刷新网格
	 */
	public void loadItems(int propertyType) {
		items = getCategories(propertyType);
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismisses before notifying, so the listener can open another dialog without this one
		// still showing.
		dismiss();
		if (listener != null) {
			// items and the adapter's data must be the same array, or the position could point at
			// a different category.
			listener.onGridItemSelected(position, items[position]);
		}
	}

	public interface OnGridItemSelectedListener {
		void onGridItemSelected(int selectIndex, Category item);
	}

}
