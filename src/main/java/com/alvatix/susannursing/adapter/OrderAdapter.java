/*
 * Shows Order entries as item_grab_order rows with address, agreed time and type name, and opens
 * WorkMenuActivity when a row is tapped. Unlike the work-order list, no choice by status is made
 * here: every tap goes to the same activity. The tap passes the order's id and type as string
 * extras. Rows are recycled through a HoldView tag in the usual way.
 */
package com.alvatix.susannursing.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.Order;
import com.alvatix.susannursing.userinfo.WorkMenuActivity;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private List<Order> dataList;
	private Activity activity;
	
	public OrderAdapter(List<Order> dataList,Activity activity) {
		this.dataList = dataList;
		this.activity = activity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if(convertView==null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_grab_order, null);
			holdView = new HoldView();
			holdView.address = (TextView) convertView.findViewById(R.id.address);
			holdView.ordertype = (TextView) convertView.findViewById(R.id.ordertype);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.root = (LinearLayout) convertView.findViewById(R.id.root);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView) convertView.getTag();
		}
		// All three texts are set on every bind, so a recycled row never shows values from the
		// order it displayed before.
		holdView.address.setText(dataList.get(position).getAddress());
		holdView.time.setText(dataList.get(position).getAgreetime());
		holdView.ordertype.setText(dataList.get(position).getOrdertypename());
		// Replaced on each bind. The captured position is read from dataList at click time, so the
		// extras reflect the entry at that index when tapped.
		holdView.root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(activity, WorkMenuActivity.class);
				bundle.putString("orderid", dataList.get(position).getOrderid());
				// The key here is "ordertype", not the "ordertypeid" that the work-order routing
				// uses, so WorkMenuActivity has to read it under this name.
				bundle.putString("ordertype", dataList.get(position).getOrdertype());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	
	class HoldView{
		TextView address,ordertype,time;
		LinearLayout root;
	}
}
