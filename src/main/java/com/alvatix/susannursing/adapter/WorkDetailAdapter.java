/*
 * Shows the rows of a work-detail list, where each DetailList entry becomes one item_work_detail
 * row with its title (plus its memo when present) and its creation time. A row whose title is
 * exactly "上传化验单" also gets a lab-image area, filled from the logoList, logomemo and orderid
 * values that every row shares and that are fixed at construction. In that row, the add button
 * opens AssayUploadActivity for the order, and tapping the image strip builds a full-screen popup
 * gallery through initCheckImage and shows it. The constructor initializes the global ImageLoader
 * before any row asks it to display an image.
 */
package com.alvatix.susannursing.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allthelucky.common.view.ImageIndicatorView;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.assay.AssayUploadActivity;
import com.alvatix.susannursing.bean.DetailList;
import com.alvatix.susannursing.util.MyImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkDetailAdapter extends BaseAdapter{
	/**
	 * Holds the process-wide ImageLoader singleton, so the init in the constructor applies to this
	 * reference too, even though the field is assigned first.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
	private List<DetailList> dataList;
	private List<String> logoList;
	private String logomemo;
	private String orderid;
	/**
	 * Replaced by a new popup each time the image strip is tapped, and shown right after
	 * initCheckImage creates it.
	 */
	private PopupWindow popW;

	/**
	 * The lists are kept by reference, so a later change to dataList or logoList shows up on the
	 * next getView or notifyDataSetChanged call.
	 */
	public WorkDetailAdapter(Activity activity,List<DetailList> dataList,List<String> logoList,String logomemo,String orderid){
		this.activity = activity;
		this.dataList = dataList;
		this.logoList = logoList;
		this.logomemo = logomemo;
		this.orderid = orderid;
	    ImageLoader.getInstance().init(MyImageLoader.getConfig(activity));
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
		// The item id is just the row position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		// Standard view-holder reuse: a new row is inflated and its children looked up only once,
		// and a recycled row gets its cached holder back from the view tag.
		if(convertView == null){
			holdView = new HoldView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_work_detail, null);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.createtime = (TextView) convertView.findViewById(R.id.createtime);
			holdView.title = (TextView) convertView.findViewById(R.id.title);
			holdView.curememo = (TextView) convertView.findViewById(R.id.curememo);
			holdView.add = (ImageView) convertView.findViewById(R.id.add);
			holdView.imagelook = (LinearLayout) convertView.findViewById(R.id.imagelook);
			holdView.cureimage1 = (ImageView) convertView.findViewById(R.id.cureimage1);
			holdView.cureimage2 = (ImageView) convertView.findViewById(R.id.cureimage2);
			holdView.cureimage3 = (ImageView) convertView.findViewById(R.id.cureimage3);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView)convertView.getTag();
		}
		// Both null and empty memos fall through to the bare title, because "".equals(null) is
		// false and the null check then catches it. For example, title "A" with memo "B" shows
		// "AB".
		if(!"".equals(dataList.get(position).getMemo()) && dataList.get(position).getMemo() != null){
			holdView.title.setText(dataList.get(position).getTitle()+dataList.get(position).getMemo());
		}else{
			holdView.title.setText(dataList.get(position).getTitle());
		}
		holdView.createtime.setText(dataList.get(position).getCreatetime());
		// Every optional view is reset to GONE first because convertView may be a recycled row
		// that made these views visible for another position.
		holdView.cureimage1.setVisibility(View.GONE);
		holdView.cureimage2.setVisibility(View.GONE);
		holdView.cureimage3.setVisibility(View.GONE);
		holdView.curememo.setVisibility(View.GONE);
		holdView.add.setVisibility(View.GONE);
		if(dataList.get(position).getTitle().equals("上传化验单")){
			holdView.cureimage3.setVisibility(View.VISIBLE);
			holdView.cureimage1.setVisibility(View.VISIBLE);
			holdView.cureimage2.setVisibility(View.VISIBLE);
			holdView.add.setVisibility(View.VISIBLE);
			// Only the first three URLs are shown; for example, with five URLs, entries 0, 1 and 2
			// fill the three slots and the rest are ignored.
			if(logoList.size()>=3){
				holdView.curememo.setVisibility(View.VISIBLE);
				holdView.add.setVisibility(View.VISIBLE);
				holdView.cureimage3.setVisibility(View.VISIBLE);
				holdView.cureimage1.setVisibility(View.VISIBLE);
				holdView.cureimage2.setVisibility(View.VISIBLE);
				holdView.curememo.setText("备注："+logomemo);
				imageLoader.displayImage(logoList.get(0), holdView.cureimage1, MyImageLoader.getOption());
				imageLoader.displayImage(logoList.get(1), holdView.cureimage2, MyImageLoader.getOption());
				imageLoader.displayImage(logoList.get(2), holdView.cureimage3, MyImageLoader.getOption());

			}else if(logoList.size()==2){
				holdView.curememo.setVisibility(View.VISIBLE);
				holdView.cureimage1.setVisibility(View.VISIBLE);
				holdView.cureimage2.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the empty slot's space, so the two images keep
				// their horizontal positions.
				holdView.cureimage3.setVisibility(View.INVISIBLE);
				holdView.add.setVisibility(View.VISIBLE);
				holdView.curememo.setText("备注："+logomemo);
				imageLoader.displayImage(logoList.get(0), holdView.cureimage1, MyImageLoader.getOption());
				imageLoader.displayImage(logoList.get(1), holdView.cureimage2, MyImageLoader.getOption());

			}else if(logoList.size()==1){
				holdView.curememo.setVisibility(View.VISIBLE);
				holdView.cureimage3.setVisibility(View.INVISIBLE);
				holdView.cureimage2.setVisibility(View.INVISIBLE);
				holdView.cureimage1.setVisibility(View.VISIBLE);
				holdView.add.setVisibility(View.VISIBLE);
				holdView.curememo.setText("备注："+logomemo);
				imageLoader.displayImage(logoList.get(0), holdView.cureimage1, MyImageLoader.getOption());
			}else if(logoList.size()==0){
				holdView.cureimage1.setVisibility(View.GONE);
				holdView.cureimage2.setVisibility(View.GONE);
				holdView.cureimage3.setVisibility(View.GONE);
			}
			// Passes the shared orderid and logomemo as extras to AssayUploadActivity, started
			// from the hosting activity.
			holdView.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
			        Bundle bundle = new Bundle();
			        bundle.putString("orderid",orderid);
			        bundle.putString("logomemo",logomemo);
			        intent.putExtras(bundle);
					intent.setClass(activity, AssayUploadActivity.class);
					activity.startActivity(intent);
					
				}
			});
			holdView.imagelook.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initCheckImage(logoList);
			        popW.showAtLocation(v, Gravity.CENTER, 0, 0);	
				}
			});
		}
		return convertView;
	}
	class HoldView{
		TextView time;
		TextView title;
		TextView createtime;
		TextView curememo;
		ImageView cureimage1;
		ImageView cureimage2;
		ImageView cureimage3;
		ImageView add;
		LinearLayout imagelook;
	}
	/**
	 * Builds a full-screen popup holding an ImageIndicatorView that is loaded with the given URL
	 * list. The background drawable plus the focusable flag let the PopupWindow receive touch and
	 * key events while it is shown.
	 */
	private void initCheckImage(List<String> imageList) {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_check_image,null);
		ImageIndicatorView indicatorView = (ImageIndicatorView) v.findViewById(R.id.guanggao);
		
		System.out.println(">>"+imageList.size());
		indicatorView.setZoomBitmap(imageList);
		indicatorView.setIndicateStyle(1);
		indicatorView.show();
		
		popW = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popW.setBackgroundDrawable(new BitmapDrawable());
		popW.setFocusable(true);
	}
}
