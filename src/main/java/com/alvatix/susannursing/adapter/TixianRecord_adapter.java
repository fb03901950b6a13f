/*
 * Binds TiXianRecord entries to item_tixian_record_list rows showing the amount with a 元 suffix,
 * the record type and the creation time. Child views are cached in a HoldView tag for reuse.
 */
package com.alvatix.susannursing.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.TiXianRecord;

import java.util.List;

public class TixianRecord_adapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Package-private and held by reference, so code in this package that changes the list also
	 * changes what the adapter shows.
	 */
	List<TiXianRecord> dataList;

	public TixianRecord_adapter(Activity activity, List<TiXianRecord> list) {
		this.activity = activity;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the record, so a caller wanting the TiXianRecord
		// must index dataList itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = View.inflate(activity, R.layout.item_tixian_record_list, null);
			holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holdView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holdView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// The amount is concatenated with the suffix, so an amount of 50 shows as "50元". tv_name
		// is cached but never set, so it keeps its layout text.
		holdView.tv_price.setText(dataList.get(position).getAmount()+"元");
		holdView.tv_content.setText(dataList.get(position).getType());
		holdView.tv_time.setText(dataList.get(position).getCreatetime());
		return convertView;
	}

	class HoldView {
		TextView tv_name, tv_price, tv_content, tv_time;
	}

}
