/*
 * Shows one prescription order's details. initData reads the order id and coordinates from the
 * launching intent, then getOrderDetail requests the order from AppConfig.URL using the stored
 * user id. When the reply has status 0, its "result" JSON is parsed with Gson into orderDetail.
 * afterRequestHttp then fills the patient fields, and addItems adds one row per prescription
 * entry. Any other status shows the server's result text as a toast. The map button passes the
 * saved coordinates on to AMapSingleActivity.
 */
package com.alvatix.susannursing.drug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.PrescriptionList;
import com.alvatix.susannursing.bean.PrescriptionOrderDetail;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugOrderDetailActivity extends BaseActivity{

	{
		// Instance initializer; it runs during construction, so R_layout_id and activity are set
		// before any lifecycle callback of this activity.
		R_layout_id = R.layout.activity_drug_order_detail;
		activity=this;
	}

	@ViewInject(R.id.name)
	TextView nameText;
	@ViewInject(R.id.sex_ages)
	TextView  sex_agesText;
	@ViewInject(R.id.address)
	TextView addressText;
	@ViewInject(R.id.curedetail)
	TextView curedetailText;
	@ViewInject(R.id.time)
	TextView timeText;
	@ViewInject(R.id.agreeaddress)
	TextView agreeaddressText;
	@ViewInject(R.id.workcontent)
	TextView workcontentText;
	@ViewInject(R.id.items)
	LinearLayout items;
	private PrescriptionOrderDetail orderDetail;
	private String orderid;
	private String longitude;
	private String latitude;



	@Override
	protected void initData() {
// The launching intent must carry extras. orderid is sent with the request, while longitude and
// latitude are only forwarded to the map screen.
orderid= getIntent().getExtras().getString("orderid");
longitude= getIntent().getExtras().getString("longitude");
latitude= getIntent().getExtras().getString("latitude");
		getOrderDetail();
	}

	@OnClick(R.id.back)
	public void back(View v){
		finish();
	}
	
	@OnClick(R.id.map)
	public void map(View view){
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), AMapSingleActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("ordertype", "3");
		// Coordinates are forwarded as the same strings that were received, without parsing.
		bundle.putString("longitude", longitude);
		bundle.putString("latitude", latitude );
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	@OnClick(R.id.receive)
	public void receive(View view){

	}
	
	private void afterRequestHttp() {
nameText.setText(orderDetail.getPatientname());
// Only "1" maps to 男; any other value, including null, maps to 女. For example, sex "2" with age 30
// shows "女 30岁".
String sex="男";
if("1".equals(orderDetail.getSex())){
	sex="男";
}else{
	sex="女";
}
sex_agesText.setText(sex+" "+orderDetail.getAge()+"岁");
addressText.setText(orderDetail.getHomeaddress());
curedetailText.setText(orderDetail.getCurememo());
timeText.setText(orderDetail.getAgreetime());
agreeaddressText.setText(orderDetail.getAgreeaddress());
workcontentText.setText(orderDetail.getWorkcontent());
addItems(orderDetail.getPrescriptionlist());
	}

	/**
	 * Rows are appended to items without clearing it first, one inflated item_drugorder view per
	 * entry, in list order.
	 */
	private void addItems(List<PrescriptionList> prescriptionlist) {
		int index=0;
		LayoutInflater inflater=LayoutInflater.from(activity);
for (PrescriptionList p :prescriptionlist) {
	
	View view=inflater.inflate(R.layout.item_drugorder, null);
	TextView drugname=(TextView) view.findViewById(R.id.drugname);
	// Name and model are joined with no separator, so "Aspirin" and "100mg" show as
	// "Aspirin100mg".
	drugname.setText(p.getName()+p.getModel());
	TextView drugnum=(TextView) view.findViewById(R.id.drugnum);
	// Appending "" turns the number into text, so the CharSequence overload of setText is used
	// rather than the int resource-id overload.
	drugnum.setText(p.getNumber() +"");
	TextView yongliangtext=(TextView) view.findViewById(R.id.yongliangtext);
	// index always equals p's position, so this reads the same entry as p.
	yongliangtext.setText(prescriptionlist.get(index).getUsenumber());
	TextView yongfatext=(TextView) view.findViewById(R.id.yongfatext);
	yongfatext.setText(p.getUsetype()+"  "+p.getUsetimes());
	TextView tianshutext=(TextView) view.findViewById(R.id.tianshutext);
	// Same string conversion as the count above, so the days value is shown as text.
	tianshutext.setText(p.getUsedays()+"");
	TextView chengzutext=(TextView) view.findViewById(R.id.chengzutext);
	chengzutext.setText(p.getGroupmedicinename()+"  "+p.getGroupmedicinemodel());
	TextView beizhutext=(TextView) view.findViewById(R.id.beizhutext);
	beizhutext.setText(p.getMemo());
	items.addView(view);
	index++;
					 
}
	}

	/**
	 * 获取处方单详情
	 */
	private void getOrderDetail() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams p=new RequestParams();
		String url=AppConfig.URL;
		p.add("op", "GetWorkPrescriptionOrderDetail");
		// If no user id has been saved yet, "-1" is sent instead.
		String userid = MySharedPreference.get("userid", "-1", activity);
		p.add("userid", userid);
		p.add("orderid", orderid);
		client.get(url ,p , new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The bytes are decoded with the platform default charset.
				String resultText=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						Gson gson=new Gson();
						Type type = new TypeToken<PrescriptionOrderDetail>(){}.getType();
						// orderDetail is assigned only here, so afterRequestHttp runs only after a
						// status-0 reply has been parsed.
						orderDetail = gson.fromJson(result, type);
						afterRequestHttp();
						break;
					default:
						// For a non-zero status, the "result" field holds a message, which is
						// shown as is.
						Toast.makeText(activity,jsonObject.getString("result"),  Toast.LENGTH_SHORT).show();
						break;
					}
					// Reached after either status branch, so the loading dialog closes whether or
					// not the order was shown.
					if(loadingDialog!=null&&loadingDialog.isShowing())
						loadingDialog.dismiss();
				} catch (JSONException e) {
					// A malformed reply or a missing "status" or "result" key ends here; the
					// dialog closes and no toast is shown.
					if(loadingDialog!=null&&loadingDialog.isShowing())
						loadingDialog.dismiss();
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(loadingDialog!=null&&loadingDialog.isShowing())
					loadingDialog.dismiss();
				// Network or HTTP errors show only the generic request_failed text; the status
				// code and error are not displayed.
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.request_failed),  Toast.LENGTH_SHORT).show();
			}

		});

	}
}
