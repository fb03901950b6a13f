/*
 * Shows a nursing order that is under way, with a running timer, the list of nursing items and
 * buttons to contact the hospital or control centre. initData reads the user id from shared
 * preferences and the order id from the intent, then requests the order detail. The parsed detail
 * is stored in nursingOrderDetail; it fills the item list and starts the timer. The contact,
 * work-menu and start-cure actions all read that same object. Confirming the next step sends
 * NursingStartCure and, on success, moves to AgreeNursingAddressActivity and closes this screen.
 */
package com.alvatix.susannursing.nursing;

import android.content.Intent;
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
import com.alvatix.susannursing.bean.NursingOrderDetail;
import com.alvatix.susannursing.bean.Nursinglist;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NursingBeginActivity extends BaseActivity {
	
	/**
	 * Passed to UpTime together with the hour and minute texts so the elapsed time is drawn on it.
	 */
	@ViewInject(R.id.tasks_view)
	TasksCompletedView tasks_view;
	
	@ViewInject(R.id.hour)
	TextView hourText;
	
	@ViewInject(R.id.min)
	TextView minText;
	
	@ViewInject(R.id.hour)
	TextView hour;
	
	@ViewInject(R.id.min)
	TextView min;
	
	@ViewInject(R.id.chao)
	TextView chaoText;
	
	@ViewInject(R.id.shi)
	TextView shiText;
	
	@ViewInject(R.id.workdetail)
	TextView workdetail;
	
	@ViewInject(R.id.descdetaillist)
	LinearLayout descdetaillist;
	
	private PopupWindow popWC;
	/**
	 * The number the call/SMS popup uses; each contact handler sets it just before CallPopw builds
	 * the popup, so the label and actions match the button pressed.
	 */
	private String phone = "";
	
	
	/**
	 * Confirmation popup for the next step, built on the first tap of the next button and reused
	 * afterwards.
	 */
	private PopupWindow popw;
	
	private String userid;
	private String orderid;
	/**
	 * Stays null until the detail response is parsed; every click handler that reads it returns
	 * early until then.
	 */
	private NursingOrderDetail nursingOrderDetail;
	
	//创建时间
	private String creattime;

	{
		// Fields read by BaseActivity, set at construction: the activity reference, whether login
		// is required and the layout to inflate.
		activity = this;
		request_login = true;
		R_layout_id = R.layout.activity_nursing_begin;
	}
	
	@OnClick(R.id.workdetail)
	private void workdetailOnClick(View v){
		if (nursingOrderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WorkMenuActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("orderid", orderid);
    	bundle.putString("ordertype", "2");
    	bundle.putString("longitude", nursingOrderDetail.getAgreelongitude());
    	bundle.putString("latitude", nursingOrderDetail.getAgreelatitude());
    	bundle.putString("wayfrom", "wayfrom");
    	intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@OnClick(R.id.backBtn)
	private void backBtnOnClick(View v){
		finish();
	}
	
	@OnClick(R.id.contacthospital)
	public void contacthospital(View v){
		if (nursingOrderDetail == null) return;
		
		// The doctor's phone is used here, while the control-centre button uses the centre's
		// phone.
		phone = nursingOrderDetail.getDoctorphone();
		CallPopw();
		popWC.showAtLocation( v, Gravity.CENTER, 0, 0);
	}
	
	@OnClick(R.id.contactcontrol)
	public void contactcontrol(View v){
		if (nursingOrderDetail == null) return;
		phone = nursingOrderDetail.getCenterphone();
		CallPopw();
		popWC.showAtLocation( v, Gravity.CENTER, 0, 0);
	}
	
	@OnClick(R.id.next)
	private void nextOnClick(View v){
		// Built lazily so the popup and its listeners are created only once per activity.
		if(popw == null){
			showBeginNursingPopw();
		}
		popw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	
	@Override
	protected void initData() {
		userid = MySharedPreference.get("userid", "-1", activity);
		// Requires the launching intent to carry extras, because getExtras() returns null
		// otherwise and this line would throw.
		orderid = getIntent().getExtras().getString("orderid");
		getNursingBegin();
	}
	
	/**
	 * Turns the gap between creattime and now into hours, minutes and seconds and hands them to
	 * UpTime. It is called only after the detail has been parsed.
	 */
	private void afterRequestHttp(){
		Date agreeDate = Tools.StringtoDate(creattime);
		Date nowDate = new Date();
		
		long  diff = agreeDate.getTime() - nowDate.getTime();
		// The absolute value keeps all three parts non-negative even if the creation time lies in
		// the future.
		if(diff < 0){
			diff = -diff;
		}
		// Example: diff 3,725,000 ms gives hours 1, minutes 62 - 60 = 2 and sec 3725 - 3600 - 120
		// = 5, so 1:02:05.
		long hours = diff/(1000 * 60 * 60);
		long minutes = diff / (60 * 1000) - hours * 60;
		long sec = diff / 1000 - hours * 60 * 60 - minutes * 60;

		UpTime upTime = new UpTime();
		upTime.upTime((int)hours, (int)minutes, (int)sec, hourText, minText, tasks_view);
	}
	
	/* 弹出呼叫/短信popw */
	private void CallPopw() {
		// A new popup is inflated on every call, so its call label always shows the current phone
		// value.
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_sendmsg, null);
		popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	
		TextView message = (TextView) v.findViewById(R.id.message);
		message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sets the BaseActivity flag before handing off to the SMS or dialer app.
				is_not_need_to_lock = true;
				Tools.sendMessage(activity, phone);
				popWC.dismiss();
			}
		});
		
		TextView call = (TextView) v.findViewById(R.id.call);
		call.setText("呼叫："+phone);
		call.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				is_not_need_to_lock = true;
				popWC.dismiss();
				Tools.callPhone(activity, phone);
			}
		});

		TextView cancle = (TextView) v.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				popWC.dismiss();

			}
		});
	}
	
	/**
	 * Shows the loading dialog and fetches the order detail. The dialog is closed on success, on a
	 * JSON error and on HTTP failure.
	 */
	private void getNursingBegin(){
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkNursingOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String resultText = new String(responseBody);
				JSONObject jsonObject;
				int status;
				try {
					jsonObject = new JSONObject(resultText);
					status = jsonObject.getInt("status");
					// Only status 0 is acted on; any other status just closes the dialog and
					// leaves nursingOrderDetail null.
					switch (status) {
					case 0: {
						String result = jsonObject.getString("result");
						System.out.println("--GetWorkNursingOrderDetail-->"+result);
						Gson gson = new Gson();
						Type type = new TypeToken<NursingOrderDetail>() {
						}.getType();
						nursingOrderDetail = gson.fromJson(result,
								type);
						
						// The first detail entry's creation time is the start point for the timer.
						if(nursingOrderDetail.getDetaillist().size()>0){
							creattime = nursingOrderDetail.getDetaillist().get(0).getCreatetime();
						}
						
						// Rows are appended to descdetaillist and never cleared, so each response
						// adds one row per nursing item.
						if(nursingOrderDetail.getNursinglist().size()>0){
							for (Nursinglist detailList : nursingOrderDetail.getNursinglist()) {
								
								View itemView = LayoutInflater.from(activity).inflate(
										R.layout.item_drugorder, null);
								// A new holder is made for each row and is not kept after the row
								// is added.
								HoldView holdView = new HoldView();
								
								holdView.textnum = (TextView)itemView.findViewById(R.id.drugnum);
								holdView.textname = (TextView)itemView.findViewById(R.id.drugname);
								holdView.yongliang = (TextView)itemView.findViewById(R.id.yongliang);
								// The row layout is reused from drug orders, and every field
								// except the name is hidden.
								holdView.yongliang.setVisibility(View.GONE);
								holdView.yongliangtext = (TextView)itemView.findViewById(R.id.yongliangtext);
								holdView.yongliangtext.setVisibility(View.GONE);
								holdView.yongfa = (TextView)itemView.findViewById(R.id.yongfa);
								holdView.yongfa.setVisibility(View.GONE);
								holdView.yongfatext = (TextView)itemView.findViewById(R.id.yongfatext);
								holdView.yongfatext.setVisibility(View.GONE);
								holdView.daynum = (TextView)itemView.findViewById(R.id.daynum);
								holdView.daynum.setVisibility(View.GONE);
								holdView.tianshutext = (TextView)itemView.findViewById(R.id.tianshutext);
								holdView.tianshutext.setVisibility(View.GONE);
								holdView.group = (TextView)itemView.findViewById(R.id.group);
								holdView.group.setVisibility(View.GONE);
								holdView.chengzutext = (TextView)itemView.findViewById(R.id.chengzutext);
								holdView.chengzutext.setVisibility(View.GONE);
								holdView.beizhu = (TextView)itemView.findViewById(R.id.beizhu);
								holdView.beizhu.setVisibility(View.GONE);
								holdView.beizhutext = (TextView)itemView.findViewById(R.id.beizhutext);
								holdView.beizhutext.setVisibility(View.GONE);
								
								holdView.textnum.setVisibility(View.GONE);
								holdView.textname.setText(detailList.getName());
								
								descdetaillist.addView(itemView);
							}
						}
						
						// Runs only after nursingOrderDetail and creattime are set, because the
						// timer needs creattime.
						afterRequestHttp();
						break;
					}
					}

					if (loadingDialog != null) {

						if (loadingDialog.isShowing()) {

							loadingDialog.dismiss();

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null) {

						if (loadingDialog.isShowing()) {

							loadingDialog.dismiss();

						}

					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null) {

					if (loadingDialog.isShowing()) {

						loadingDialog.dismiss();

					}

				}

			}
		});
	}
	
	/**
	 * Sends NursingStartCure for this order. Status 0 passes the agreed coordinates and the order
	 * id on to the address screen, and any other status shows a failure toast.
	 */
	private void beginCure(){
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "NursingStartCure");
		params.add("userid", userid);
		params.add("orderid", orderid);
		
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody	);
				JSONObject jsonObject;
				int status;
				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getInt("status");
					switch (status) {
					case 0: {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), AgreeNursingAddressActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("longitude", nursingOrderDetail.getAgreelongitude());
						bundle.putString("latitude", nursingOrderDetail.getAgreelatitude());
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						startActivity(intent);
						// Closes this screen so that going back does not return to an order whose
						// cure has already started.
						finish();
						
						
						break;
					}
					default:
						Toast.makeText(getApplicationContext(), "开始治疗失败!", Toast.LENGTH_SHORT).show();
						break;
					}
					
					// The dialog is still closed after finish(), so it does not outlive the
					// activity window.
					if (loadingDialog != null) {

						if (loadingDialog.isShowing()) {

							loadingDialog.dismiss();

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null) {

						if (loadingDialog.isShowing()) {

							loadingDialog.dismiss();

						}

					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null) {

					if (loadingDialog.isShowing()) {

						loadingDialog.dismiss();

					}

				}

				// The toast is shown only for transport failures; a failed status in a readable
				// response is handled in onSuccess.
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void showBeginNursingPopw(){
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		popw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView yes = (TextView)view.findViewById(R.id.yes);
		TextView text = (TextView)view.findViewById(R.id.text);
		// The prompt says nursing is complete and asks whether to go on to the next agreed
		// location.
		text.setText("护理已完成，确定进入下次约定地点?");
		TextView no = (TextView)view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popw != null){
					if(popw.isShowing()){
						popw.dismiss();
					}
				}
			}
		});
		yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is asynchronous, so the popup closes at once while the loading
				// dialog covers the wait.
				beginCure();
				if(popw != null){
					if(popw.isShowing()){
						popw.dismiss();
					}
				}
			}
		});
	}
	
	private void getLatLong(){
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetLatLong");
		params.add("userid", userid);
		params.add("orderid", orderid);
		params.add("longitude", nursingOrderDetail.getAgreelongitude());
		params.add("latitude", nursingOrderDetail.getAgreelatitude());
		params.add("ordertype", "2");
		System.out.println("--GetLatLong-->"+params);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String resultText = new String(responseBody);
				JSONObject jsonObject;
				int status;
				try {
					jsonObject = new JSONObject(resultText);
					status = jsonObject.getInt("status");
					switch (status) {
					case 0: {
						String result = jsonObject.getString("result");
						Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					break;
					}
					}

					if (loadingDialog != null) {

						if (loadingDialog.isShowing()) {

							loadingDialog.dismiss();

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null) {

						if (loadingDialog.isShowing()) {

							loadingDialog.dismiss();

						}

					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null) {

					if (loadingDialog.isShowing()) {

						loadingDialog.dismiss();

					}

				}

			}
		});
	}
	
	/**
	 * Holds one row's views while that row is being filled in.
	 */
	class HoldView {
		TextView textnum;
		TextView textname;
		TextView yongliang;
		TextView yongliangtext;
		TextView yongfa;
		TextView yongfatext;
		TextView daynum;
		TextView tianshutext;
		TextView group;
		TextView chengzutext;
		TextView beizhutext;
		TextView beizhu;
	}
}
