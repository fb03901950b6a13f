/*
 * Backs a list view with one row per DetailList entry. Each row inflates item_work_detail once and
 * keeps its child views in a HoldView stored as the row's tag, so recycled rows skip the lookups.
 * A bind writes only two things: the title (with the memo appended when there is one) and the
 * creation time. The other cached views keep whatever the layout or an earlier bind left in them.
 */
package com.alvatix.susannursing.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.DetailList;

import java.util.List;

public class HYDWorkDetailAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<DetailList> dataList;
	
	public HYDWorkDetailAdapter(Activity activity,List<DetailList> dataList) {
		this.activity = activity;
		this.dataList = dataList;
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
		
		if(convertView==null){
			holdView = new HoldView();
			// A row is inflated only when the list has no recycled view to offer; the holder is
			// created and tagged in the same branch, so every view handed back later carries one.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_work_detail, null);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.createtime = (TextView) convertView.findViewById(R.id.createtime);
			holdView.title = (TextView) convertView.findViewById(R.id.title);
			holdView.curememo = (TextView) convertView.findViewById(R.id.curememo);
			holdView.add = (ImageView) convertView.findViewById(R.id.add);
			holdView.imagelook=(LinearLayout) convertView.findViewById(R.id.imagelook);
			holdView.cureimage1=(ImageView) convertView.findViewById(R.id.cureimage1);
			holdView.cureimage2=(ImageView) convertView.findViewById(R.id.cureimage2);
			holdView.cureimage3=(ImageView) convertView.findViewById(R.id.cureimage3);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView) convertView.getTag();
		}
		
		// The memo is appended with no separator, so title "A" and memo "B" show "AB". A null memo
		// fails the first test's equals but passes it, then fails the null test and falls to the
		// title-only branch.
		if(!"".equals(dataList.get(position).getMemo())&&dataList.get(position).getMemo()!=null){
			holdView.title.setText(dataList.get(position).getTitle()+dataList.get(position).getMemo());
		}else{
			holdView.title.setText(dataList.get(position).getTitle());
		}

		holdView.createtime.setText(dataList.get(position).getCreatetime());

		return convertView;
	}
	/**
	 * Holds the row's looked-up children, so findViewById runs once per inflated row rather than
	 * on every bind.
	 */
	class HoldView{
		TextView time,createtime,title,curememo;
		ImageView add,cureimage1,cureimage2,cureimage3;
		LinearLayout imagelook;
	}
}
