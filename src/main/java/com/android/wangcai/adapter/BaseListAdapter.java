/*
 * Base for list adapters: it holds a context, a data list that may be null, and one
 * LayoutInflater, so subclasses only supply getView. A null list behaves as empty, so getCount
 * returns 0 and the list draws nothing.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 默认的ListView数据Adapter
 * 
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> data;
	protected Context context;

	private LayoutInflater inflater;

	public BaseListAdapter(Context context) {
		initContext(context);
	}

	public BaseListAdapter(Context context, List<T> data) {
		this.data = data;
		initContext(context);
	}

	private void initContext(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<T> data) {
		this.data = data;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parentView);

	protected LayoutInflater getInflater() {
		return inflater;
	}

	@Override
	public int getCount() {
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null == data ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they change meaning whenever the data changes.
		return position;
	}
}
