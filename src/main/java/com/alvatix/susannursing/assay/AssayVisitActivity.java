/*
 * Shows one assay order's visit screen and moves it to the charging step. On start it reads the
 * stored user id and the intent's order id, fetches the order detail, fills in the address and
 * starts a timer toward the agreed time, and starts location updates if a network or GPS provider
 * is on. Contact buttons open a call/SMS popup for the doctor, patient or center phone, and other
 * buttons open the map or the work menu. Confirming the "next" popup sends the last received
 * coordinates with GetLatLong; on success it calls CheckAssayGoPlace, whose status 0 opens
 * AssayChargeActivity and closes this screen.
 */
package com.alvatix.susannursing.assay;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.AssayOrderDetail;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
import com.alvatix.susannursing.userinfo.WorkMenuActivity;
import com.alvatix.susannursing.util.DownTime;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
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

public class AssayVisitActivity extends BaseActivity {

	private String userid;
	private String orderid;
	/**
	 * Confirm popup for the "next" button, built once on first use and reused after that.
	 */
	private PopupWindow popW;
	/**
	 * Call/SMS popup, built again on every contact tap so its label shows the phone chosen for
	 * that tap.
	 */
	private PopupWindow popWC;
	/**
	 * Phone number shared with the popup's click listeners, which read it when tapped rather than
	 * when the popup is built.
	 */
	private String phone = "";
	/**
	 * Set by openGPSSettings: true when a network or GPS provider was enabled and a location
	 * client was started.
	 */
	boolean openGPS;// 定位
	// 定位相关
	LocationClient mLocationClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Written by the location listener and sent by getLatLong; it stays 0.0 if no fix has arrived
	 * yet.
	 */
	private double userlongitude;// 经度
	private double userlatitude;// 纬度
	LocationManager locationManager;
	@ViewInject(R.id.tasks_view)
	TasksCompletedView tasks_view;
	private AssayOrderDetail assayOrderDetail;
	@ViewInject(R.id.hour)
	TextView hourText;
	@ViewInject(R.id.min)
	TextView minText;
	@ViewInject(R.id.chao)
	TextView chaoText;
	@ViewInject(R.id.shi)
	TextView shiText;
	@ViewInject(R.id.totalnursingfee)
	TextView totalnursingfee;
	@ViewInject(R.id.address)
	TextView address;
	@ViewInject(R.id.hour)
	TextView hour;
	@ViewInject(R.id.min)
	TextView min;
	@ViewInject(R.id.workdetail)
	TextView workdetail;

	private BaiduMap mBaiduMap;

	/**
	 * Hands the base class this activity, its layout and the request_login flag before it sets up
	 * the screen.
	 */
	public AssayVisitActivity() {
		activity = this;
		R_layout_id = R.layout.activity_assay_visit;
		request_login = true;
	}

	@OnClick(R.id.workdetail)
	private void workdetailOnClick(View v) {
		// The order detail arrives asynchronously, so taps made before it loads, or after a failed
		// load, do nothing.
		if (assayOrderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WorkMenuActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);// 订单号
		bundle.putString("ordertype", "1");// 订单类型
		// Passes the agreed visit coordinates as strings, with the same order type "1" that map
		// and getLatLong send.
		bundle.putString("longitude", assayOrderDetail.getAgreelongitude());// 经度
		bundle.putString("latitude", assayOrderDetail.getAgreelatitude());// 纬度
		bundle.putString("wayfrom", "wayfrom");// 进入方式
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@OnClick(R.id.back)
	private void backBtnOnClick(View v) {
		finish();
	}

	@OnClick(R.id.contacthospital)
	public void contacthospital(View v) {
		if (assayOrderDetail == null) return;
		// The phone must be chosen before CallPopw runs, because the call button's label is set
		// from it there.
		phone = assayOrderDetail.getDoctorphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.contactpatient)
	public void contactpatient(View v) {
		if (assayOrderDetail == null) return;
		phone = assayOrderDetail.getPatientphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.contactcontrol)
	public void contactcontrol(View v) {
		if (assayOrderDetail == null) return;
		phone = assayOrderDetail.getCenterphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.map)
	public void map(View v) {
		if (assayOrderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(activity, AMapSingleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("longitude", assayOrderDetail.getCenterlongitude());// 经度
		bundle.putString("ordertype", "1");
		bundle.putString("latitude", assayOrderDetail.getCenterlatitude());// 纬度
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Works out the time between now and the agreed time and splits it into hours, minutes and
	 * seconds for DownTime. For example, with a visit at 10:00:00 and now 08:30:15 the gap is
	 * 5385000 ms, so h = 1, m = 89 − 60 = 29 and s = 5385 − 3600 − 1740 = 45. It must run only
	 * after assayOrderDetail is set.
	 */
	private void afterRequestHttp() {
		String agreetime = assayOrderDetail.getAgreetime();
		Date agreeDate = Tools.StringtoDate(agreetime);
		Date nowTime = new Date();
		long time = agreeDate.getTime() - nowTime.getTime();// 时间差
		// If the agreed time has passed, the two overdue labels are shown and the gap is made
		// positive, so the timer shows how much time has gone by instead of a negative value.
		if (time < 0) {
			chaoText.setVisibility(View.VISIBLE);
			shiText.setVisibility(View.VISIBLE);
			time = -time;
		}
		long h = time / (1000 * 60 * 60);
		long m = time / (1000 * 60) - 60 * h;
		long s = time / 1000 - 60 * h * 60 - 60 * m;
		DownTime downTime = new DownTime();
		downTime.downTime((int) h, (int) m, (int) s, hourText, minText,
				tasks_view);
	}

	@OnClick(R.id.next)
	private void nextOnClick(View v) {
		// The listener stops the location client after its first fix, so this starts a new client
		// to get a fresh position before the user confirms.
		openGPSSettings();
		if (popW == null) {
			initPopw();
		}
		popW.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Runs only after GetLatLong succeeds. It asks the server to confirm arrival and, on status 0,
	 * replaces this screen with AssayChargeActivity for the same order.
	 */
	private void AssayVisitHttp() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAssayGoPlace");
		params.add("userid", userid);
		params.add("orderid", orderid);
		System.out.println("--CheckAssayGoPlace--->" + params);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						// The value is read but not used; if the "result" key is missing,
						// getString throws and the catch below only dismisses the dialog, so no
						// screen change happens.
						jsonObject.getString("result");
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								AssayChargeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;
					// Any nonzero status leaves the user on this screen and shows the server's
					// message.
					default:
						Toast.makeText(getApplicationContext(),
								jsonObject.getString("result"),
								Toast.LENGTH_SHORT).show();
						break;
					}
					// The dialog is dismissed on every path (success, JSON error and HTTP failure)
					// so it never stays stuck on screen.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void CallPopw() {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_sendmsg, null);
		popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView message = (TextView) v.findViewById(R.id.message);
		message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SMS option closes the popup after it starts sending, while the call option
				// below closes it first.
				Tools.sendMessage(activity, phone);
				popWC.dismiss();
			}
		});
		TextView call = (TextView) v.findViewById(R.id.call);
		call.setText("呼叫：" + phone);
		call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWC.dismiss();
				Tools.callPhone(activity, phone);
			}
		});
		TextView cancle = (TextView) v.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWC.dismiss();
			}
		});
	}

	@Override
	protected void initData() {
		// Falls back to "-1" when no user id is stored, and that value is still sent to the
		// server.
		userid = MySharedPreference.get("userid", "-1", activity);
		Bundle bundle = getIntent().getExtras();
		// Expects the starting intent to carry extras with "orderid"; the null-returning getExtras
		// result is not checked.
		orderid = bundle.getString("orderid");
		// The detail request and the location start run side by side; neither waits for the other.
		getAssayVisit();
		openGPSSettings();
	}

	private void getAssayVisit() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkCheckAssayOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {

				String resultText = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						Gson gson = new Gson();
						Type type = new TypeToken<AssayOrderDetail>() {
						}.getType();
						// Gson maps the "result" JSON text onto AssayOrderDetail, and the
						// field-guarded buttons become active from here on.
						assayOrderDetail = gson.fromJson(result, type);
						address.setText(assayOrderDetail.getAgreeaddress());
						// The timer can start only once the detail, which holds the agreed time,
						// has been parsed.
						afterRequestHttp();
						break;
					default:
						// On a nonzero status the detail stays null and nothing is shown; the
						// contact, map and work-menu buttons keep ignoring taps.
						break;
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		});
	}

	/**
	 * Sends the user's current coordinates for the order to the server. It is the first of two
	 * chained requests triggered by confirming the "next" popup.
	 */
	private void getLatLong() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetLatLong");
		params.add("userid", userid);
		params.add("orderid", orderid);
		// The coordinates come from the listener in the bd09ll system, or 0.0 if no fix was
		// received.
		params.add("longitude", String.valueOf(userlongitude));
		params.add("latitude", String.valueOf(userlatitude));
		params.add("ordertype", "1");
		System.out.println("--GetLatLong-->" + params);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String resultText = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						// Starts the arrival check right away, and shows the success text from
						// GetLatLong as a toast at the same moment.
						AssayVisitHttp();
						Toast.makeText(getApplicationContext(), result,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getApplicationContext(),
								jsonObject.getString("result"),
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		});
	}

	private void initPopw() {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_yes_no, null);
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView text = (TextView) v.findViewById(R.id.text);
		// Asks the user to confirm arrival at the agreed place before treatment and timing begin.
		text.setText("已到约定地点开始治疗，将计时，是否确定?");
		TextView yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				// The Handler is created on the UI thread inside the click, so getLatLong runs on
				// that thread 500 ms after the popup closes.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getLatLong();
					}
				}, 500);
			}

		});
		TextView no = (TextView) v.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popW.dismiss();
			}
		});
	}

	// 网络或GPS可用时开始定位
	private void openGPSSettings() {
		// If neither the network nor the GPS provider is enabled, no client is started and the
		// coordinates keep whatever values they last had.
		LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
				|| alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			openGPS = true;
			// 定位
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();

			option.setLocationMode(LocationMode.Hight_Accuracy); // 设置定位模式
			// Asks for Baidu bd09ll latitude and longitude, so the values sent to the server are
			// in that coordinate system.
			option.setCoorType("bd09ll"); // 返回的定位结果为百度经纬度
			// The client would repeat every 10000 ms, but the listener stops it after the first
			// non-null fix, so in practice one reading is taken per start.
			int span = 10000;
			option.setScanSpan(span); // 设置发起定位请求的间隔时间为10000ms
			option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
			option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		} else {
			openGPS = false;
		}
	}

	/**
	 * Stores the latest fix into the activity's coordinate fields and stops the client; null
	 * locations are ignored and updates keep coming.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				userlatitude = location.getLatitude();
				userlongitude = location.getLongitude();
				mLocationClient.stop();
			}
		}

		/**
		 * Point-of-interest results are not used and are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
