/*
 * Shows the address and ordered assay items of a lab-test appointment, and lets the worker confirm
 * that the sample was taken. initData reads orderid from the launching intent and userid from
 * preferences, then requestHttp asks AppConfig.URL for GetWorkAssayOrderDetail. On success it
 * fills the address and adds one row per assay project. assayOrderDetail is shared state: the
 * workdetail tap does nothing until that response has arrived, and then forwards the agreed
 * coordinates to WorkMenuActivity. The confirm button calls nextStep (AssayAffirmSample), which on
 * status 0 moves to AssayVisitActivity with the same orderid and closes this screen.
 */
package com.alvatix.susannursing.assay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.AssayOrderDetail;
import com.alvatix.susannursing.bean.AssayProjectlist;
import com.alvatix.susannursing.userinfo.WorkMenuActivity;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同意化验预约 地址信息页面
 *
 */
public class AgreeAssayAddressActivity extends BaseActivity {
	@ViewInject(R.id.workdetail)
	TextView workdetail;
	@ViewInject(R.id.address)
	TextView address;
	@ViewInject(R.id.descdetaillist)
	LinearLayout descdetaillist;
	@ViewInject(R.id.hour)
	TextView hour;
	@ViewInject(R.id.min)
	TextView min;
	
	private String orderid;
	private String userid;
	private PopupWindow popw;
	private AssayOrderDetail assayOrderDetail;
	/**
	 * Sets up the inherited fields for this screen: the activity reference, the request_login flag
	 * and the layout id.
	 */
	public AgreeAssayAddressActivity() {
		this.activity = this;
		this.request_login = true;
		this.R_layout_id = R.layout.activity_assay_get_sample;
	}

	@OnClick(R.id.workdetail)
	private void workdetailOnClick(View v) {
		// Returns early until requestHttp has parsed the order detail, since the coordinates below
		// come from it.
		if (assayOrderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WorkMenuActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		// The ordertype "1" and the literal "wayfrom" value are fixed tags for WorkMenuActivity,
		// and only the order id and coordinates vary.
		bundle.putString("ordertype", "1");
		bundle.putString("longitude", assayOrderDetail.getAgreelongitude());
		bundle.putString("latitude", assayOrderDetail.getAgreelatitude());
		bundle.putString("wayfrom", "wayfrom");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@OnClick(R.id.TextView01)
	private void nextOnClick(View v) {
		nextStep();
	}

	@OnClick(R.id.bar_back)
	private void bar_backOnClick(View v) {
		finish();
	}
	/**
	 * Tapping the background toggles the soft keyboard, so an open keyboard is hidden.
	 */
	@OnClick(R.id.root)
	private void rootOnClick(View v) {
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void initData() {
		// The launching intent must carry extras with an "orderid"; userid falls back to "-1" when
		// none is stored.
		orderid = getIntent().getExtras().getString("orderid");
		userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		requestHttp();
	}
	private void requestHttp() {
		// The dialog opened here is dismissed after a parsed response, a JSONException or a
		// network failure.
		loadingDialog.show();
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkAssayOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);

		mClient.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// The response bytes are decoded with the platform default charset before JSON
				// parsing.
				String result = new String(bytes);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Only status 0 updates the screen; any other status just closes the loading
					// dialog, with no message.
					switch (status) {
					case 0:
						String objecturl = jsonObject.getString("result");
						// 使用Gson进行JSON转Bean
						Gson gson = new Gson();
						// 将要构造的类型传递给fromJson，完成转换
						Type type = new TypeToken<AssayOrderDetail>() {
						}.getType();
						assayOrderDetail = gson.fromJson(objecturl, type);
						address.setText(assayOrderDetail.getCenteraddress());
						// Each project adds one new item_drug_order row to descdetaillist, and the
						// rows are appended to whatever the container already holds.
						if(assayOrderDetail.getAssayprojectlist().size()>0){
							for (AssayProjectlist assayProjectlist : assayOrderDetail.getAssayprojectlist()){
								View contentView = LayoutInflater.from(activity).inflate(R.layout.item_drug_order, null);
								HoldView holdView = new HoldView();
								holdView.textname = (TextView)contentView.findViewById(R.id.name);
								holdView.textnum = (TextView)contentView.findViewById(R.id.number);
								holdView.textname.setText(assayProjectlist.getName());
								// The quantity is always shown as "×1", whatever the project.
								holdView.textnum.setText("×1");
								descdetaillist.addView(contentView);
							}
						}
						
						
						break;
					default:
						break;
					}
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			}

			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// A network or HTTP failure leaves the address and item list empty and shows a
				// "server busy" toast.
				Toast.makeText(activity, "服务器繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Confirms sample collection for the same userid and orderid that loaded the detail.
	 */
	private void nextStep() {
		loadingDialog.show();
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "AssayAffirmSample");
		params.add("userid", userid);
		params.add("orderid", orderid);
		mClient.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String result = new String(bytes);
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(), "取样完成已经确认!",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								AssayVisitActivity.class);
						Bundle bundleresult = new Bundle();
						bundleresult.putString("orderid", orderid);
						intent.putExtras(bundleresult);
						startActivity(intent);
						// finish() removes this screen from the back stack, so going back from
						// AssayVisitActivity does not confirm the sample again.
						finish();
						break;
					// On a non-zero status the user stays on this screen and can press the confirm
					// button again.
					default:
						Toast.makeText(getApplicationContext(), "取样完成确认失败!",
								Toast.LENGTH_SHORT).show();
						break;
					}

					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();

				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}

			}

			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!",
						Toast.LENGTH_SHORT).show();

			}

		});

	}


	/**
	 * Groups the two text views of one inflated project row; each row gets its own holder, and the
	 * holders are not kept after the loop.
	 */
	class HoldView {
		TextView textname;
		TextView textnum;
	}

}
