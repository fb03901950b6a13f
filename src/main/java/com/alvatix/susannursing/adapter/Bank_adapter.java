/*
 * Feeds a list of Bank objects to an adapter view, one row per bank, with each row's item id equal
 * to its position.
 */
package com.alvatix.susannursing.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.Bank;

import java.util.List;

/**
 * Spinner adapter of the banks: each row (also the drop-down row) shows the bank's name.
 */
public class Bank_adapter extends BaseAdapter {
	private Activity activity;
	private List<Bank> dataList;

	public Bank_adapter(Activity activity, List<Bank> list) {
		this.activity = activity;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is replaced; the text view is looked up again
		// on every call because no holder is kept.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_bank, null);
		}
		((TextView) convertView.findViewById(R.id.bankname)).setText(dataList.get(position).getBankname());
		return convertView;
	}
}
