/*
 * Backs a list view with Message objects in the order given, reusing rows and caching their two
 * text views in a tag holder.
 */
package com.alvatix.susannursing.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.Message;

import java.util.List;

/**
 * Each notice row shows its title and its time.
 */
public class MyMessage_adapter extends BaseAdapter {
	private Activity activity;
	private List<Message> dataList;

	public MyMessage_adapter(Activity activity, List<Message> list) {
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
		HoldView holdView;
		// A new row is inflated once and gets a HoldView in its tag; a recycled row gives that
		// holder back, so findViewById runs only when the row is first made.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = View.inflate(activity, R.layout.item_message_item, null);
			holdView.title = (TextView) convertView.findViewById(R.id.title);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.title.setText(dataList.get(position).getTitle());
		holdView.time.setText(dataList.get(position).getCareatetime());
		return convertView;
	}

	/**
	 * Holds the row's title and time views so that rebinding a recycled row skips the lookups.
	 */
	class HoldView {
		TextView title, time;
	}
}
