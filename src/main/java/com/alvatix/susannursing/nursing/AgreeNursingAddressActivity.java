/*
 * Shows a nursing order's patient, agreed address and agreed time, then confirms the place.
 * initData reads the user id, the orderid and optional longitude and latitude extras, and requests
 * GetWorkNursingOrderDetail; a status-0 reply fills the three text views. Pressing next sends
 * NursingAgreePlace with the coordinates and order type "2". Status 0 opens NursingChargeActivity
 * for the same order and finishes this screen.
 */
package com.alvatix.susannursing.nursing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.NursingOrderDetail;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 护理单 约定地址确认页面
 */
public class AgreeNursingAddressActivity extends BaseActivity {
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.address)
	TextView address;
	@ViewInject(R.id.time)
	TextView time;

	private String userid;
	private String orderid;
	/**
	 * Coordinates sent by agreePlace: those from the intent if given, otherwise the agreed ones
	 * from the order detail; they stay null until one of the two supplies them.
	 */
	private String longitude;
	private String latitude;
	private NursingOrderDetail nursingOrderDetail;

	{
		// The instance initializer runs during construction, so activity, request_login and the
		// layout id are set before any lifecycle callback.
		activity = this;
		request_login = true;
		R_layout_id = R.layout.activity_agree_nursing_address;
	}

	@OnClick(R.id.bar_back)
	private void bar_backOnClick(View v) {
		finish();
	}

	@OnClick(R.id.next)
	private void nextOnClick(View v) {
		agreePlace();
	}

	@Override
	protected void initData() {
		userid = MySharedPreference.get("userid", "-1", activity);
		orderid = getIntent().getExtras().getString("orderid");
		// Either extra may be absent; Bundle.getString then returns null instead of failing.
		longitude = getIntent().getExtras().getString("longitude");
		latitude = getIntent().getExtras().getString("latitude");
		getOrderDetail();
	}

	private void getOrderDetail() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkNursingOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		new AsyncHttpClient().get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// A non-zero status leaves the views empty and nursingOrderDetail unset; the
					// dialog is still dismissed afterwards.
					if (jsonObject.getInt("status") == 0) {
						nursingOrderDetail = new Gson().fromJson(jsonObject.getString("result"),
								new TypeToken<NursingOrderDetail>() {}.getType());
						name.setText(nursingOrderDetail.getPatientname());
						address.setText(nursingOrderDetail.getAgreeaddress());
						time.setText(nursingOrderDetail.getAgreetime());
						// Intent coordinates take priority; only a null longitude triggers
						// copying, and then both longitude and latitude come from the detail's
						// agreed point.
						if (longitude == null) {
							longitude = nursingOrderDetail.getAgreelongitude();
							latitude = nursingOrderDetail.getAgreelatitude();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadingDialog.dismiss();
				Toast.makeText(activity, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/* 确认约定地点，进入护理收费 */
	private void agreePlace() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.add("op", "NursingAgreePlace");
		params.add("userid", userid);
		params.add("orderid", orderid);
		params.add("longitude", longitude);
		params.add("latitude", latitude);
		params.add("ordertype", "2");
		new AsyncHttpClient().get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// On status 0 the orderid goes to NursingChargeActivity in a Bundle and this
					// screen finishes; otherwise the server's result text is shown and the user
					// stays here.
					if (jsonObject.getInt("status") == 0) {
						Intent intent = new Intent(activity, NursingChargeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadingDialog.dismiss();
				Toast.makeText(activity, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
