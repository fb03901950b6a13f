/*
 * Lists work orders and sends a tap on a row to an activity chosen first by the order's type and
 * then by its status. getView binds patient name, address, agreed time, order number and status
 * name, colours the status label by order type, and shows that label only when the adapter's type
 * field is 1. The click listener checks the type strings "-1", "1" and "2", with any other value
 * as the fourth case, and hands the order's status, id and type to one of four routing methods.
 * Each routing method puts orderid in the extras, adds ordertypeid when the target is
 * WorkDetailActivity, and starts that activity. Two status cases show a toast and start nothing.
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
import android.widget.Toast;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.assay.AssayBeginActivity;
import com.alvatix.susannursing.assay.AssayChargeActivity;
import com.alvatix.susannursing.assay.AssayConfirmActivity;
import com.alvatix.susannursing.assay.AssayGetEquipmentActivity;
import com.alvatix.susannursing.assay.AssayReportTimeActivity;
import com.alvatix.susannursing.assay.AssayUploadActivity;
import com.alvatix.susannursing.assay.AssayVisitActivity;
import com.alvatix.susannursing.bean.MyWorkOrder;
import com.alvatix.susannursing.checkorder.AgreeCheckAddressActivity;
import com.alvatix.susannursing.checkorder.CheckConfirmFreeActivity;
import com.alvatix.susannursing.checkorder.CheckFreeOrderActivity;
import com.alvatix.susannursing.checkorder.CheckUploadImageActivity;
import com.alvatix.susannursing.checkorder.CheckingActivity;
import com.alvatix.susannursing.checkorder.FacetofaceCheckActivity;
import com.alvatix.susannursing.drug.AgreeDrugAddressActivity;
import com.alvatix.susannursing.drug.DrugConfirmFreeActivity;
import com.alvatix.susannursing.drug.DrugCuringActivity;
import com.alvatix.susannursing.drug.DrugFreeActivity;
import com.alvatix.susannursing.drug.GetDrugOrderActivity;
import com.alvatix.susannursing.drug.GotoPatientAddressActivity;
import com.alvatix.susannursing.nursing.AgreeNursingAddressActivity;
import com.alvatix.susannursing.nursing.NursingBeginActivity;
import com.alvatix.susannursing.nursing.NursingChargeActivity;
import com.alvatix.susannursing.nursing.NursingConfirmFeeActivity;
import com.alvatix.susannursing.nursing.NursingGetEquipmentActivity;
import com.alvatix.susannursing.nursing.NursingVisitActivity;
import com.alvatix.susannursing.userinfo.WorkDetailActivity;

import java.util.List;

public class MyWorkOrderAdapter extends BaseAdapter {
	
	/**
	 * Public and read on every bind, so changing it and then notifying the adapter switches label
	 * visibility for all rows at once.
	 */
	public int type;
	private Activity activity;
	private List<MyWorkOrder> dataList;
	
	public MyWorkOrderAdapter(List<MyWorkOrder> dataList,Activity activity,int type) {
		this.dataList = dataList;
		this.activity = activity;
		this.type = type;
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_workorder, null);
			holdView = new HoldView();
			holdView.name = (TextView) convertView.findViewById(R.id.name);
			holdView.address = (TextView) convertView.findViewById(R.id.address);
			holdView.orderstatus = (TextView) convertView.findViewById(R.id.orderstatus);
			holdView.ordertype = (TextView) convertView.findViewById(R.id.ordertype);
			holdView.root = (LinearLayout) convertView.findViewById(R.id.root);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.orderno = (TextView) convertView.findViewById(R.id.orderno);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView) convertView.getTag();
		}
		
		holdView.name.setText(dataList.get(position).getPatientname());
		holdView.address.setText(dataList.get(position).getAddress());
		holdView.time.setText(dataList.get(position).getAgreetime());
		holdView.orderno.setText(dataList.get(position).getOrderno());
		holdView.orderstatus.setText(dataList.get(position).getOrderstatusname());
		// Any type other than "-1", "1" or "2", null included, gets the last colour; calling
		// equals on the literal keeps a null type from throwing.
		if("-1".equals(dataList.get(position).getOrdertype())){
			//检查单
			holdView.orderstatus.setBackgroundColor(activity.getResources().getColor(R.color.jcd_color));
		}else if("1".equals(dataList.get(position).getOrdertype())){
			//化验单
			holdView.orderstatus.setBackgroundColor(activity.getResources().getColor(R.color.hyd_color));
		}else if("2".equals(dataList.get(position).getOrdertype())){
			//护理单
			holdView.orderstatus.setBackgroundColor(activity.getResources().getColor(R.color.hld_color));
		}else{
			//处方单
			holdView.orderstatus.setBackgroundColor(activity.getResources().getColor(R.color.cfd_color));
		}
		holdView.ordertype.setText(dataList.get(position).getOrdertypename());
		// Both branches set visibility because a recycled row keeps whatever visibility its
		// previous bind gave it.
		if(type!=1){
			holdView.orderstatus.setVisibility(View.GONE);
		}else{
			holdView.orderstatus.setVisibility(View.VISIBLE);
		}

		
		// A new listener replaces the one from the row's previous use. It captures the final
		// position and reads dataList when clicked, so it acts on whatever entry sits at that
		// index then.
		holdView.root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This dispatch repeats the type tests used for the colour above; a change to one
				// set of branches has to be matched in the other or colour and destination will
				// disagree.
				if("-1".equals(dataList.get(position).getOrdertype())){
					//检查单
					startIntentJCDActivity(dataList.get(position).getOrderstatus(),dataList.get(position).getOrderid(),dataList.get(position).getOrdertype());
				}else if("1".equals(dataList.get(position).getOrdertype())){
					//化验单
					System.out.println("--getOrderstatus---->"+dataList.get(position).getOrderstatus());
					startIntentHYDActivity(dataList.get(position).getOrderstatus(),dataList.get(position).getOrderid(),dataList.get(position).getOrdertype());
				}else if("2".equals(dataList.get(position).getOrdertype())){
					//护理单
					startIntentHLDActivity(dataList.get(position).getOrderstatus(),dataList.get(position).getOrderid(),dataList.get(position).getOrdertype());
				}else{
					//处方单
					startIntentCFDActivity(dataList.get(position).getOrderstatus(),dataList.get(position).getOrderid(),dataList.get(position).getOrdertype());
				}
				
			}
		});
		return convertView;
	}

	/**
	 * Routes a type "-1" order: statuses "1" to "6" each open their own activity with only orderid
	 * in the extras. Status "7" shows a toast and returns. Any other status, null included, opens
	 * WorkDetailActivity with ordertypeid added. For example, status "5" starts
	 * CheckUploadImageActivity carrying {orderid}.
	 */
	private void startIntentJCDActivity(String orderstatus,String orderid,String ordertypeid){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		if("1".equals(orderstatus)){
			//面对面接单
			intent.setClass(activity, FacetofaceCheckActivity.class);
		}else if("2".equals(orderstatus)){
			//免费接单
			intent.setClass(activity, CheckFreeOrderActivity.class);
		}else if("3".equals(orderstatus)){
			//前往检查
			intent.setClass(activity, CheckingActivity.class);
		}else if("4".equals(orderstatus)){
			//分享地址
			intent.setClass(activity, AgreeCheckAddressActivity.class);
		}else if("5".equals(orderstatus)){
			//上传结果
			intent.setClass(activity, CheckUploadImageActivity.class);
		}else if("6".equals(orderstatus)){
			//免单申请
			intent.setClass(activity, CheckConfirmFreeActivity.class);
		}else if("7".equals(orderstatus)){
			// Returning here skips attaching extras and starting an activity, so this status only
			// shows the message.
			Toast.makeText(activity, "检查单已上交，等待财务确认！",Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Only the fallback adds ordertypeid, so the detail screen receives both keys while
			// the step screens get orderid alone.
			bundle.putString("ordertypeid", ordertypeid);
			//查看
			intent.setClass(activity, WorkDetailActivity.class);
		}
		// Extras are attached after the branch so that any key the branch added is included.
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Routes a type "1" order: statuses "1" to "7" each have their own activity. Status "8" and
	 * every other value, null included, open WorkDetailActivity with ordertypeid. No case returns
	 * early, so each tap here starts an activity.
	 */
	private void startIntentHYDActivity(String orderstatus,String orderid,String ordertypeid){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		if("1".equals(orderstatus)){
			//领取设备
			intent.setClass(activity, AssayGetEquipmentActivity.class);
		}else if("2".equals(orderstatus)){
			//上门采血
			intent.setClass(activity, AssayVisitActivity.class);
		}else if("3".equals(orderstatus)){
			//化验收费
			intent.setClass(activity, AssayChargeActivity.class);
		}else if("4".equals(orderstatus)){
			//化验中
			intent.setClass(activity, AssayBeginActivity.class);
		}else if("5".equals(orderstatus)){
			//化验时间
			intent.setClass(activity, AssayReportTimeActivity.class);
		}else if("6".equals(orderstatus)){
			//上传结果
			intent.setClass(activity, AssayUploadActivity.class);
		}else if("7".equals(orderstatus)){
			//免费申请
			intent.setClass(activity, AssayConfirmActivity.class);
		}else if("8".equals(orderstatus)){
			//查看
			bundle.putString("ordertypeid", ordertypeid);
			// This branch and the else below are identical; removing either leaves the routing
			// unchanged.
			intent.setClass(activity, WorkDetailActivity.class);
		}else{
			//查看
			bundle.putString("ordertypeid", ordertypeid);
			intent.setClass(activity, WorkDetailActivity.class);
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Routes a type "2" order: statuses "1" to "6" each have their own activity. Status "7" and
	 * any other value open WorkDetailActivity with ordertypeid, so every tap starts something.
	 */
	private void startIntentHLDActivity(String orderstatus,String orderid,String ordertypeid){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		if("1".equals(orderstatus)){
			//领取设备
			intent.setClass(activity, NursingGetEquipmentActivity.class);
		}else if("2".equals(orderstatus)){
			//上门护理
			intent.setClass(activity, NursingVisitActivity.class);
		}else if("3".equals(orderstatus)){
			//护理开始
			intent.setClass(activity, NursingBeginActivity.class);
		}else if("4".equals(orderstatus)){
			//地址分享
			intent.setClass(activity, AgreeNursingAddressActivity.class);
		}else if("5".equals(orderstatus)){
			//护理收费
			intent.setClass(activity, NursingChargeActivity.class);
		}else if("6".equals(orderstatus)){
			//免费申请
			intent.setClass(activity, NursingConfirmFeeActivity.class);
		}else if("7".equals(orderstatus)){
			//查看
			bundle.putString("ordertypeid", ordertypeid);
			intent.setClass(activity, WorkDetailActivity.class);
		}else{
			bundle.putString("ordertypeid", ordertypeid);
			//查看
			intent.setClass(activity, WorkDetailActivity.class);
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Routes every remaining type: statuses "1" to "6" open their own activities, and "7" and "8"
	 * open WorkDetailActivity with ordertypeid. Unlike the other three routers, an unlisted status
	 * falls to a toast rather than the detail screen. For example, status "9" or null shows the
	 * message and starts nothing.
	 */
	private void startIntentCFDActivity(String orderstatus,String orderid,String ordertypeid){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		if("1".equals(orderstatus)){ 
			//抓单库抓单
			intent.setClass(activity, GetDrugOrderActivity.class);
		}else if("2".equals(orderstatus)){ 
			//前往患者家并分享
			intent.setClass(activity, GotoPatientAddressActivity.class);
		}else if("3".equals(orderstatus)){ 
			//护理中
			intent.setClass(activity, DrugCuringActivity.class);
		}else if("4".equals(orderstatus)){ 
			//地址分享
			intent.setClass(activity, AgreeDrugAddressActivity.class);
		}else if("5".equals(orderstatus)){ 
			//免单申请
			intent.setClass(activity, DrugFreeActivity.class);
		}else if("6".equals(orderstatus)){ 
			//免单申请
			intent.setClass(activity, DrugConfirmFreeActivity.class);
		}else if("7".equals(orderstatus)){ 
			//查看
			bundle.putString("ordertypeid", ordertypeid);
			intent.setClass(activity, WorkDetailActivity.class);
		}else if("8".equals(orderstatus)){ 
			//查看
			bundle.putString("ordertypeid", ordertypeid);
			intent.setClass(activity, WorkDetailActivity.class);
		}else{
			// Returns before the intent is used, so an unmatched status leaves the user on the
			// list.
			Toast.makeText(activity, "此处方单已被退回给医生！",Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Cached row views; root is the clickable area that receives the listener in getView.
	 */
	class HoldView{
		TextView name,address,orderstatus,ordertype,time,orderno;
		LinearLayout root;
	}
}
