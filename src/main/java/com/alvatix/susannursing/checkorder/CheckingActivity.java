/*
 * Screen for a check or lab order that is in progress. initData reads the order id and starts two
 * GET requests to AppConfig.URL: one fetches the check-item costs, whose names fill a vertical
 * list, and one fetches the order detail, which drives the elapsed-time display. The detail is
 * kept in a field, and the navigation and contact buttons do nothing until it has arrived.
 * Confirming the completion popup sends a third request; on success it opens the address-agreement
 * screen and closes this one.
 */
package com.alvatix.susannursing.checkorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.CheckCost;
import com.alvatix.susannursing.bean.CheckCostList;
import com.alvatix.susannursing.bean.WorkCheckOrderDetail;
import com.alvatix.susannursing.userinfo.WorkMenuActivity;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
import com.alvatix.susannursing.util.UpTime;
import com.alvatix.susannursing.view.TasksCompletedView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查化验进行中
 */
public class CheckingActivity extends BaseActivity{
	
	/**
	 * Views are bound by the xUtils ViewInject annotations to ids in the layout chosen in the
	 * constructor.
	 */
	@ViewInject(R.id.workdetail)
	TextView workdetailText;
	@ViewInject(R.id.tasks_view)
	TasksCompletedView tasks_view;
	@ViewInject(R.id.hour)
	TextView hourText;//服务小时数
	@ViewInject(R.id.min)
	TextView minText;
	@ViewInject(R.id.chao)
	TextView chaoText;
	@ViewInject(R.id.shi)
	TextView shiText;
	
	/**
	 * Container that receives one inflated text row per check item in addItems.
	 */
	@ViewInject(R.id.descdetaillist)
	LinearLayout items;
	
	/**
	 * Taken from the launching intent, sent with all three requests and passed on to the next
	 * screens.
	 */
	private String orderid;
	/**
	 * The three popups are for completion confirmation (popW), contacting someone (popWC) and
	 * cancelling the check (popWSure).
	 */
	private PopupWindow popW;
	private PopupWindow popWC;
	private PopupWindow popWSure;
	/**
	 * Number shared between the contact buttons and CallPopw; it is set before the popup is built
	 * so the call label and actions use it.
	 */
	private String phone = "";
	
	/**
	 * Stays null until getOrderDetail succeeds; every handler that reads it returns early while it
	 * is null.
	 */
	private WorkCheckOrderDetail orderDetail;
	private CheckCost checkCost;
	
	@Override
	protected void initData() {
		// The intent must carry extras, because getExtras() returns null when it has none and this
		// line would then throw.
		orderid = getIntent().getExtras().getString("orderid");
		// Both requests start together and nothing orders them; each success handler fills only
		// its own field and updates only its own part of the screen.
		getCheckCost();
		getOrderDetail();
	}
	
	/**
	 * Stores this instance and the layout id in inherited fields before any lifecycle callback
	 * runs.
	 */
	public CheckingActivity(){
		activity = this;
		R_layout_id = R.layout.activity_checking;
	}
	
	@OnClick(R.id.workdetail)
	private void workdetailOnClick(View v){
		if (orderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WorkMenuActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		bundle.putString("ordertype", "-1");
		// The agreed coordinates from the order detail are forwarded as strings.
		bundle.putString("longitude", orderDetail.getAgreelongitude());
		bundle.putString("latitude", orderDetail.getAgreelatitude());
		bundle.putString("wayfrom", "wayfrom");//从哪进入WorkMenu
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
	
	@OnClick(R.id.add)
	public void addBtn(View v) {
		// Built on first use, then reused for later taps.
		if(popWSure==null){
			initPopwSure();
		}
		popWSure.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	@OnClick(R.id.contacthospital)
	public void contacthospital(View v) {
		if (orderDetail == null) return;
		// The popup is rebuilt on every tap rather than cached, so its call label always shows the
		// number chosen here.
		phone = orderDetail.getDoctorphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.contactcontrol)
	public void contactcontrol(View v) {
		if (orderDetail == null) return;
		phone = orderDetail.getCenterphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	
	@OnClick(R.id.logout)
	public void logout(View v) {
		if(popW==null){
			initPopw();
		}
		popW.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 主线程运行
	 */
	private void afterRequestHttp(){
		// Runs inside the cost response handler on the main thread, after checkCost has been
		// parsed, so the field is non-null here.
		addItems(checkCost.getCheckprojectlist());
	}
	
	private void afterWork(){
		// The agreed time from the order detail is the reference point for the timer.
		String agreetime = orderDetail.getAgreetime();
		Date date = Tools.StringtoDate(agreetime);
		
		Date date1 = new Date();
		// Absolute millisecond gap, so an agreed time in the future also counts up as a positive
		// distance from now.
		long t = date1.getTime()-date.getTime();
		if(t<0){
			t = -t;
		}
		// Splits the gap into units; e.g. t = 3,723,000 ms gives hour = 1, min = 62 − 60 = 2, s =
		// 3723 − 3600 − 120 = 3.
		long hour = t/1000/60/60;
		long min = t/1000/60 - hour*60;
		long s = t/1000 - hour*60*60 - min*60;
		
		UpTime upTime = new UpTime();
		// The long values are narrowed to int before being handed to UpTime together with the
		// views it updates.
		upTime.upTime((int)hour, (int)min, (int)s, hourText, minText, tasks_view);
	}
	
	
	/**
	 * 完成检查化验确认Popw
	 */
	private void initPopw(){
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		
		// The popup fills the whole screen, so the area behind the dialog box is covered too.
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		TextView text = (TextView)v.findViewById(R.id.text);
		text.setText("检查化验项完成，确定进入下次约定地点？");
		
		TextView yes = (TextView)v.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				
				// The popup is dismissed first, then the completion request starts with its own
				// loading dialog.
				finishCuring();
			}
		});
		
		TextView no = (TextView)v.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
			}
		});
		
	}

	/**
	 * 取消检查项确认Popw
	 */
	private void initPopwSure(){
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		
		popWSure = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		TextView text = (TextView)v.findViewById(R.id.text);
		text.setText("当前检查化验项不适用病人，将取消检查项是否确认？");
		
		TextView yes = (TextView)v.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWSure.dismiss();
			}
		});
		
		TextView no = (TextView)v.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWSure.dismiss();
				
			}
		});
		
	}

	private void CallPopw(){
		// A new view and a new PopupWindow are made on each call and replace the previous popWC.
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_sendmsg, null);
		
		popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		TextView message = (TextView)v.findViewById(R.id.message);
		message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_not_need_to_lock = true;
				popWC.dismiss();
				// The flag is set before leaving for another app and the popup is closed before
				// the hand-off.
				Tools.sendMessage(activity, phone);
			}
		});
		TextView call = (TextView)v.findViewById(R.id.call);
		call.setText("呼叫："+phone);
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_not_need_to_lock = true;
				popWC.dismiss();
				// callPhone checks the number and falls back to a toast when it is empty or null.
				callPhone(phone);
			}
		});
		TextView cancle = (TextView)v.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWC.dismiss();
			}
		});
	}
	
	/**
	 * 获取任务详细
	 */
	private void getOrderDetail(){
		// Each request shows the loading dialog and sends op, userid and orderid; userid falls
		// back to "-1" when nothing is stored.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkCheckOrderDetail"); //param 1
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid",userid);  //param 2
		params.add("orderid",orderid);  //param 3
		client.get(AppConfig.URL,
				params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String str = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(str);
							// A status of 0 means success; any other value shows the server's
							// result text. If the status key is missing, getInt throws and the
							// catch block only closes the dialog.
							int status = jsonObject.getInt("status");
							switch (status) {
							case 0:
								// 成功
								String reslut = jsonObject.getString("result");
								Gson gson = new Gson();
								Type type = new TypeToken<WorkCheckOrderDetail>(){}.getType();
								// Gson builds the detail object from the result string, then
								// afterWork reads its agreed time.
								orderDetail = gson.fromJson(reslut, type);
								afterWork();
								break;
							default:
								// 失败
								Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
								break;
							}
							// The dialog is closed after either branch of the switch.
							if (loadingDialog != null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							if (loadingDialog != null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							e.printStackTrace();
						}

			}
			
			// A transport or HTTP failure shows only the generic request_failed text, without the
			// server message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.request_failed), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	/**
	 * 完成服务
	 */
	private void finishCuring(){
		// Same request shape as the other two, with op set to CheckAffirmCheck.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op","CheckAffirmCheck"); //param 1
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid",userid);  //param 2
		params.add("orderid",orderid);  //param 3
		client.get(AppConfig.URL,
				params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(str);
							int status = jsonObject.getInt("status");
							switch (status) {
							case 0:
								// 成功
								Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
								
								// On success the next screen gets the same order id, and finish()
								// removes this screen from the back stack.
								Intent intent = new Intent();
								intent.setClass(activity, AgreeCheckAddressActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderid", orderid);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
								break;
							default:
								// 失败
								Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
								break;
							}
							if (loadingDialog != null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							if (loadingDialog != null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							e.printStackTrace();
						}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.request_failed), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	/**
	 * Appends rows without clearing the container, so an empty list adds nothing and a null list
	 * throws at the loop.
	 */
	private void addItems(List<CheckCostList> prescriptionlist){
		LayoutInflater lf = LayoutInflater.from(activity);
		for(CheckCostList desc: prescriptionlist){
			View v = lf.inflate(R.layout.item_only_text, null);
			
			TextView text = (TextView)v.findViewById(R.id.text);
			text.setText(desc.getName());
			items.addView(v);
		}
	}
	
	/**
	 * 获取检查项目费用
	 */
	private void getCheckCost(){
		// Results arrive through afterRequestHttp, which fills the item list.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckGetCost"); //param 1
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid",userid);  //param 2
		params.add("orderid",orderid);  //param 3
		client.get(AppConfig.URL,
				params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(str);
							int status = jsonObject.getInt("status");
							switch (status) {
							case 0:
								// 成功
								String reslut = jsonObject.getString("result");
								Gson gson = new Gson();
								Type type = new TypeToken<CheckCost>(){}.getType();
								checkCost = gson.fromJson(reslut, type);
								
								// Called only after checkCost has been assigned, because addItems
								// reads its project list.
								afterRequestHttp();
								break;
							default:
								// 失败
								Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
								break;
							}
							if (loadingDialog != null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							if (loadingDialog != null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							e.printStackTrace();
						}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.request_failed), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 打电话
	 */
	private void callPhone(String callPhone){
		// 直接呼叫
		if(!"".equals(callPhone)&&callPhone!=null){
			// ACTION_CALL dials straight away instead of opening the dialer, which on Android
			// needs the CALL_PHONE permission.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + callPhone));
			// Request code 0 is passed to startActivityForResult for the call activity.
			startActivityForResult(intent, 0);
		}else{
			Toast.makeText(getApplicationContext(), "没有获取到电话，无法拨打", Toast.LENGTH_SHORT).show();
		}
	}
	
}
