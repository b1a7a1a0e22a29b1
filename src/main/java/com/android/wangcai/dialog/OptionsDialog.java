/*
 * Dialog built from a title and an array of option strings, shown through OptionsAdapter. The
 * caller attaches its own item click listener and can swap the options later with setOptions.
 */
package com.android.wangcai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.OptionsAdapter;

import java.util.Arrays;

/**
 * 带标题的单选列表对话框。列表没有表头，点击监听收到的position就是选项序号；关闭对话框由监听器负责。
 */
public class OptionsDialog extends Dialog {

	private ListView optionsList;
	private OptionsAdapter adapter;

	public OptionsDialog(Context context, String title, String[] options) {
		super(context, R.style.custom_dialog_theme);
		setContentView(R.layout.options_dialog_layout);
		TextView titleText = (TextView) findViewById(R.id.options_dialog_title_tv);
		titleText.setText(title);
		optionsList = (ListView) findViewById(R.id.options_dialog_list);
		adapter = new OptionsAdapter(context, Arrays.asList(options));
		optionsList.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		optionsList.setOnItemClickListener(listener);
	}

	/**
	 * 换成新的选项并刷新列表
	 */
	public void setOptions(String[] options) {
		// The list redraws only after notifyDataSetChanged, so it must follow every setData.
		adapter.setData(Arrays.asList(options));
		adapter.notifyDataSetChanged();
	}

}
