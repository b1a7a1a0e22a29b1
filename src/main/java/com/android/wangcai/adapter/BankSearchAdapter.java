/*
 * Backs a bank search list whose entries are narrowed by typed text. The constructor copies the
 * given banks into a full original list and a displayed filtered list. The filter builds a new
 * list from the original on a worker thread, then publishes it by swapping filteredList and
 * notifying observers. Normal rows and drop-down rows come from the same binder and show each
 * bank's code text.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.BankDetail;

import java.util.ArrayList;

public class BankSearchAdapter extends BaseAdapter implements Filterable {
	/**
	 * Replaced as a whole by publishResults, and getCount, getItem and bindView all read it, so
	 * they always see the latest filter result.
	 */
	private ArrayList<BankDetail> filteredList;
	/**
	 * Every filter pass starts from this full copy, so both narrowing and widening the query work.
	 */
	private ArrayList<BankDetail> originalList;

	private LayoutInflater inflater;

	private BankSearchFilter filter;
	/**
	 * Guards the copy of originalList taken for an empty query.
	 */
	private final Object lock = new Object();

	public BankSearchAdapter(Context context, ArrayList<BankDetail> list) {
		originalList = new ArrayList<BankDetail>(list);
		filteredList = new ArrayList<BankDetail>(list);
		inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the live list object, so a later filter result replaces it rather than updating the
	 * list the caller holds.
	 */
	public ArrayList<BankDetail> getFilteredList() {
		return filteredList;
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the bank code text rather than the BankDetail, so callers receive a string.
		return filteredList.get(index).getBankCode();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View bindView(int position, View convertView, ViewGroup parent) {
		View view;
		BankSearchHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout params of the XML root are not applied.
			view = inflater.inflate(R.layout.bank_choose_search_item, null);
			holder = new BankSearchHolder();
			holder.nameView = (TextView) view
					.findViewById(R.id.bank_choose_search_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (BankSearchHolder) view.getTag();
		}
		BankDetail detail = filteredList.get(position);
		
		holder.nameView.setText(detail.getBankCode());
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	@Override
	public Filter getFilter() {
		// Created on first request and then reused for every later call.
		if (filter == null)
			filter = new BankSearchFilter();
		return filter;
	}

	static class BankSearchHolder {
		TextView nameView;
	}

	private class BankSearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// An empty or null query restores every bank, including those with no remark.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<BankDetail> listCopy = new ArrayList<BankDetail>(
							originalList);
					results.values = listCopy;
					results.count = listCopy.size();
				}
			} else {
				// Matching ignores case: the query, code and remark are all lower-cased.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<BankDetail> values = originalList;
				int count = values.size();

				ArrayList<BankDetail> newValues = new ArrayList<BankDetail>(
						count);

				for (int i = 0; i < count; i++) {
					BankDetail value = values.get(i);
					//过滤银行备注为空的银行
					if (value.getBankRemark() == null
							|| value.getBankRemark().trim().equals("")) {
						continue;
					}
					String codeText = value.getBankCode().toLowerCase();
					String remarkText = value.getBankRemark().toLowerCase();

					// First match against the whole, non-splitted value
					if (codeText.startsWith(prefixString)
							|| remarkText.startsWith(prefixString)) {
						// A bank is added at most once per result, checked by bank code, so
						// entries that share a code keep only the first one.
						boolean isNew = true;
						for (BankDetail detail : newValues) {
							if (detail.getBankCode().equals(value.getBankCode())) {
								isNew = false;
								break;
							}
						}
						if (isNew) {
							newValues.add(value);
						}

					} else {
						// Falls back to word-prefix matching. For example, the query "ch" misses
						// the code "bank of china" as a whole but matches its word "china". Remark
						// words are tried only when the code words added nothing.
						final String[] words = codeText.split(" ");
						final int wordCount = words.length;

						boolean added = false;
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								boolean isNew = true;
								for (BankDetail detail : newValues) {
									if (detail.getBankCode().equals(value.getBankCode())) {
										isNew = false;
										break;
									}
								}
								if (isNew) {
									newValues.add(value);
									added = true;
								}
								// Stops at the first matching word, so later words cannot add the
								// same bank again.
								break;
							}
						}
						if (added == false) {
							final String[] remarkWords = remarkText.split(" ");
							final int remarkWordCount = remarkWords.length;
							for (int k = 0; k < remarkWordCount; k++) {
								if (remarkWords[k].startsWith(prefixString)) {
									boolean isNew = true;
									for (BankDetail detail : newValues) {
										if (detail.getBankCode().equals(
												value.getBankCode())) {
											isNew = false;
											break;
										}
									}
									if (isNew) {
										newValues.add(value);
									}
									break;
								}
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			filteredList = (ArrayList<BankDetail>) results.values;
			// An empty result invalidates the data set instead of just signalling a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
