/*
 * Shows the agreed address of a prescription order and confirms it. initData reads the user id and
 * the orderid extra, then fetches GetWorkPrescriptionOrderDetail and keeps the parsed detail in
 * orderDetail. Pressing next sends PrescriptionAgreePlace with that detail's agreed coordinates
 * and order type "3". Status 0 opens DrugFreeActivity for the same order and finishes this screen;
 * any other status shows the server's message.
 */
package com.alvatix.susannursing.drug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.PrescriptionOrderDetail;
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
 * 处方单 约定地址确认页面
 */
public class AgreeDrugAddressActivity extends BaseActivity {
	@ViewInject(R.id.address)
	TextView address;

	private String userid;
	private String orderid;
	/**
	 * Set only by a status-0 detail reply; agreePlace reads its coordinates, so it depends on the
	 * detail request having succeeded first.
	 */
	private PrescriptionOrderDetail orderDetail;

	public AgreeDrugAddressActivity() {
		activity = this;
		R_layout_id = R.layout.activity_agree_drug_address;
	}

	@OnClick(R.id.bar_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.next)
	public void next(View v) {
		agreePlace();
	}

	@Override
	protected void initData() {
		// A missing stored id falls back to "-1", which is sent to the server as it is.
		userid = MySharedPreference.get("userid", "-1", activity);
		orderid = getIntent().getExtras().getString("orderid");
		getOrderDetail();
	}

	private void getOrderDetail() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkPrescriptionOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		new AsyncHttpClient().get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// On a non-zero status nothing is shown and orderDetail stays unset; the
					// loading dialog is dismissed after parsing in every case, including a JSON
					// error.
					if (jsonObject.getInt("status") == 0) {
						orderDetail = new Gson().fromJson(jsonObject.getString("result"),
								new TypeToken<PrescriptionOrderDetail>() {}.getType());
						address.setText(orderDetail.getAgreeaddress());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadingDialog.dismiss();
				Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/* 确认约定地点，进入处方单收费 */
	private void agreePlace() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.add("op", "PrescriptionAgreePlace");
		params.add("userid", userid);
		params.add("orderid", orderid);
		params.add("longitude", orderDetail.getAgreelongitude());
		params.add("latitude", orderDetail.getAgreelatitude());
		// This screen sends "3" where the nursing address screen sends "2" for the same request
		// shape.
		params.add("ordertype", "3");
		new AsyncHttpClient().get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// Only status 0 moves on: the orderid is handed over in a Bundle and this
					// screen finishes, so going back does not return to it.
					if (jsonObject.getInt("status") == 0) {
						Intent intent = new Intent(activity, DrugFreeActivity.class);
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
				Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
