/*
 * Shows one prescription order's appointment screen, loaded by order id. `initData` reads that id
 * and calls `getOrderDetail`, which fetches the order from the server, stores it in `orderDetail`
 * and calls `afterRequestHttp` to show the center address and start a timer toward or past the
 * agreed time. Every click handler that reads the order returns early until that request has set
 * `orderDetail`. The contact buttons share the `phone` field with the popup built by `CallPopw`.
 * Confirming arrival calls `goPlace`, which reports to the server and, on success, opens
 * `DrugCuringActivity` and closes this screen.
 */
package com.alvatix.susannursing.drug;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.PrescriptionOrderDetail;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
import com.alvatix.susannursing.util.DownTime;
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

public class GotoPatientAddressActivity extends BaseActivity {

	@ViewInject(R.id.address)
	TextView address;

	@ViewInject(R.id.hour)
	TextView hourText;
	@ViewInject(R.id.min)
	TextView minText;
	@ViewInject(R.id.tasks_view)
	TasksCompletedView tasks_view;
	@ViewInject(R.id.chao)
	TextView chaoText;
	@ViewInject(R.id.shi)
	TextView shiText;
	@ViewInject(R.id.workdetail)
	TextView workdetailText;
	
	/**
	 * Arrival confirmation popup; a new one is built on every `logout` click.
	 */
	private PopupWindow popW;
	/**
	 * Call-or-message popup; a new one is built on every contact click, after `phone` is set.
	 */
	private PopupWindow popWC;

	// 订单id
	private String orderid;
	/**
	 * Stays null until `getOrderDetail` parses a status-0 reply, so every reader checks it first.
	 */
	private PrescriptionOrderDetail orderDetail;
	
	/**
	 * Number chosen by the last contact button pressed; the popup listeners read it when they are
	 * clicked.
	 */
	private String phone = "";

	@OnClick(R.id.workdetail)
	private void workdetailOnClick(View v) {
		if (orderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),
				DrugOrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		// Passes the agreed coordinates, while `map` passes the center coordinates.
		bundle.putString("longitude", orderDetail.getAgreelongitude());
		bundle.putString("latitude", orderDetail.getAgreelatitude());
		bundle.putString("wayfrom", "wayfrom");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public GotoPatientAddressActivity() {
		// `activity` is the Context used below for inflating popups, showing toasts and building
		// intents.
		this.activity = this;
		R_layout_id = R.layout.activity_goto_patient_address;
	}

	@Override
	protected void initData() {
		// This screen must be started with extras holding "orderid"; if there are no extras,
		// `getExtras()` returns null and this line throws.
		orderid = getIntent().getExtras().getString("orderid");

		getOrderDetail();
	}


	@OnClick(R.id.back_click)
	public void back(View v) {
		finish();
	}

	
	@OnClick(R.id.addBtn)
	public void addBtn(View v) {
	}
	@OnClick(R.id.contacthospital)
	public void  contacthospital(View v){
		if (orderDetail == null) return;
		//联系医院
		phone = orderDetail.getDoctorphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	@OnClick(R.id.contactpatient)
	public void  contactpatient(View v){
		if (orderDetail == null) return;
		//联系患者
		phone = orderDetail.getPatientphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	@OnClick(R.id.contactcontrol)
	public void  contactcontrol(View v){
		if (orderDetail == null) return;
		//联系中控
		phone = orderDetail.getCenterphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	@OnClick(R.id.logout)
	public void logout(View v) {
		// This button does not log out; it only opens the arrival confirmation popup.
		initPopw();
	}

	@OnClick(R.id.map)
	public void map(View v) {
		if (orderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(activity, AMapSingleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("longitude", orderDetail.getCenterlongitude());
		bundle.putString("latitude", orderDetail.getCenterlatitude());
		bundle.putString("ordertype", "3");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void afterRequestHttp() {
		address.setText(orderDetail.getCenteraddress());
		
		// The remaining or overdue time is split into whole hours, minutes and seconds. For
		// example, 5,415,000 ms gives hour 1, min 90-60=30, s 5415-3600-1800=15.
		String agreetime = orderDetail.getAgreetime();
		Date agreeDate = Tools.StringtoDate(agreetime);
		Date nowDate = new Date();
		long haveTime = agreeDate.getTime() - nowDate.getTime();
		// When the agreed time has passed, the overdue labels are shown and the sign is flipped,
		// so the split below always works on a value of zero or more.
		if(haveTime<0){
			chaoText.setVisibility(View.VISIBLE);
			shiText.setVisibility(View.VISIBLE);
			
			haveTime = -haveTime;
		}
		// Integer division drops the remainder, so each unit holds only what the larger units
		// leave.
		long hour = (haveTime) / (60 * 60 * 1000);
		long min = ((haveTime) / (60 * 1000) - hour * 60);
		long s = ((haveTime) / 1000 - hour * 60 * 60 - min * 60);
		// This matches `haveTime<0` above, since both compare the same two instants. An exact zero
		// difference goes to `DownTime` with 0, 0, 0.
		if (agreeDate.before(nowDate)) {
			UpTime upTime = new UpTime();
			upTime.upTime((int) hour, (int) min, (int) s, hourText, minText, tasks_view);
			return;
		}
		DownTime downTime = new DownTime();
		downTime.downTime((int) hour, (int) min, (int) s, hourText, minText,
				tasks_view);
	}

	private void initPopw() {

		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_yes_no, null);
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText("已到约定地点开始治疗，将计时是否确定?");
		TextView yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The popup is closed before the request starts, so it cannot be confirmed twice
				// from the same popup.
				popW.dismiss();

				goPlace();
			}
		});

		TextView no = (TextView) v.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				popW.dismiss();

			}
		});

		popW.showAtLocation(v, Gravity.CENTER, 0, 0);

	}
	
	private void CallPopw(){
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_sendmsg, null);
		popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 发短信
		TextView message = (TextView) v.findViewById(R.id.message);
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set on message and call, which leave this screen, but not on cancel.
				is_not_need_to_lock = true;
				Tools.sendMessage(activity,phone);
				popWC.dismiss();
			}
		});
		// 打电话
		TextView call = (TextView) v.findViewById(R.id.call);
		// The label shows `phone` as it was when the popup was built.
		call.setText("呼叫："+phone);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_not_need_to_lock = true;
				popWC.dismiss();
				callPhone(phone);
			}
		});
		// 取消
		TextView cancle = (TextView) v.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWC.dismiss();
			}
		});
	
	}

	// 提交已到约定地点
	private void goPlace() {

		// The loading dialog is closed on every path below: success, server error, bad JSON and
		// network failure.
		loadingDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.add("op", "PrescriptionGoPlace");
		// If no user id is stored, "-1" is sent.
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid", userid);
		params.add("orderid", orderid);

		client.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// The response bytes are decoded with the platform default charset.
						String resultText = new String(responseBody);

						try {
							JSONObject jsonObject = new JSONObject(resultText);
							int status = jsonObject.getInt("status");
							// Only status 0 counts as success; for any other status, the server's
							// "result" text is shown as the error.
							switch (status) {
							case 0:
								Toast.makeText(activity,
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("orderid", orderid);
								intent.putExtras(bundle);
								intent.setClass(activity,
										DrugCuringActivity.class);
								startActivity(intent);
								// The screen finishes after starting the treatment screen, so Back
								// does not return here.
								finish();
								break;
							default:
								Toast.makeText(activity,
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();

								break;
							}
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {

							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							e.printStackTrace();
						}

					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.request_failed),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void getOrderDetail() {

		loadingDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// Same request pattern as `goPlace`, with a different op.
		params.add("op", "GetWorkPrescriptionOrderDetail");
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid", userid);
		params.add("orderid", orderid);

		client.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String resultText = new String(responseBody);

						try {
							JSONObject jsonObject = new JSONObject(resultText);
							int status = jsonObject.getInt("status");
							switch (status) {
							case 0:
								// "result" holds the order as JSON. If it is a nested object,
								// `getString` returns its JSON text, which Gson then parses.
								String reslut = jsonObject.getString("result");
								Gson gson = new Gson();
								Type type = new TypeToken<PrescriptionOrderDetail>() {
								}.getType();
								orderDetail = gson.fromJson(reslut, type);
								// Called only after `orderDetail` is assigned, so
								// `afterRequestHttp` can use it without a null check.
								afterRequestHttp();
								break;
							default:
								// A non-zero status leaves `orderDetail` null, so the buttons
								// guarded on it do nothing.
								Toast.makeText(activity,
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();

								break;
							}
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {

							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							e.printStackTrace();
						}

					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.request_failed),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 呼叫电话
	private void callPhone(String callPhone) {

		// Putting `"".equals` first avoids a null pointer; a null number also ends up in the toast
		// branch.
		if ("".equals(callPhone) || callPhone == null) {
			Toast.makeText(getApplicationContext(), "没有获取到电话，无法拨打",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// `ACTION_CALL` dials at once instead of opening the dialer, which needs the `CALL_PHONE`
		// permission.
		Intent intent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + callPhone));

		startActivity(intent);
	}
}
