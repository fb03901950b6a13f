/*
 * Shows the user's wallet. GetNurseWallet requests op GetNurseWallet for the stored userid and, on
 * status 0, fills the name and amount views and keeps the amount in amount2. It is called from
 * initData and again from every onResume, so coming back from another screen reloads the figures.
 * The buttons open TiXianYHkActivity, TiXianZFBActivity, TiXianRecordActivity and
 * FanXianRecordActivity.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPurpaseActivity extends BaseActivity {
	/**
	 * Holds the amount string from the latest successful wallet reply.
	 */
	String amount2;
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.amount)
	TextView amount;
	public MyPurpaseActivity() {
		activity=this;
		R_layout_id=R.layout.activity_mypurpase;
	}
	
	
	@OnClick(R.id.back_Img)
	private void backOnClick(View view){
		finish();
	}
	@Override
	protected void initData() {
		
		GetNurseWallet();
	}
	@Override
	public void onResume() {
		super.onResume();
		GetNurseWallet();
	}
	@OnClick(R.id.tiXianBtn)
	private void editBtn(View view){
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), TiXianYHkActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.zhiFuBaoBtn)
	private void zhifubao(View view){
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), TiXianZFBActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.tiXianRecord)
	private void tixianRecord(View view){
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), TiXianRecordActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.fanXianRecord)
	private void fanxianRecord(View view){
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), FanXianRecordActivity.class);
		startActivity(intent);
	}
	public void GetNurseWallet() {
		
		// The loading dialog is closed on network failure and on every parsed status; a
		// JSONException is only printed.
		loadingDialog.show();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetNurseWallet");
		String userid=MySharedPreference.get("userid", "-1", getApplicationContext());
		params.add("userid", userid);
		System.out.println("--GetNurseWallet-->"+params);
		client.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.time_out),
								Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int status  = Integer.parseInt(json.getString("status"));
							switch (status) {
							// On success the dialog is closed first. The "result" string is then
							// parsed as a nested JSON object for name and amount.
							case 0:
								if (loadingDialog.isShowing())
									loadingDialog.dismiss();
								JSONObject jObject=new JSONObject(json.getString("result"));
								amount2=jObject.getString("amount");
								name.setText(jObject.getString("name"));
								amount.setText(jObject.getString("amount"));
								break;
							// On a non-zero status the "result" field is a message shown to the
							// user, and the views keep their previous values.
							default:
								Toast.makeText(
										getApplicationContext(),
										json.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing())
									loadingDialog.dismiss();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
}
