/*
 * Shows the nurse's withdrawable balance and sends a withdrawal request to a payment account
 * through three GET requests to AppConfig.URL. Each request is chosen by its op parameter and
 * keyed by the userid saved in MySharedPreference, or "-1" when none is stored. initData and
 * onResume load the balance into amount_tv, and initData also fills the name and account fields
 * through GetWithdrawalsInfo. The edit button checks the form before NurseWithdrawals sends it.
 * Each response is JSON with a numeric status string, where 0 means success, and a result field
 * that holds either a message or a nested JSON string; loadingDialog is shown before every request
 * and dismissed in the callbacks.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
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

public class TiXianZFBActivity extends BaseActivity {
	@ViewInject(R.id.amount)  
	EditText amount; 
	@ViewInject(R.id.amount_etn)  
	EditText amount_etn;
	@ViewInject(R.id.apliy_num)  
	EditText apliy_num;  
	@ViewInject(R.id.amount_tv)  
	TextView amount_tv; 
	@ViewInject(R.id.name)  
	EditText name;  
	/**
	 * Account text captured in editBtn and sent as the alipay parameter by NurseWithdrawals.
	 */
	String apliy_etn;
	/**
	 * These are filled from GetWithdrawalsInfo's result; only linkman2 and alipay2 are copied into
	 * the form.
	 */
	private String bankcard2;
	private String bankid2;
	private String bankname2;
	private String linkman2;
	private String alipay2;
	/**
	 * Defaults to false and is only ever assigned false in this class, so the check in initData
	 * lets GetWithdrawalsInfo run every time initData runs.
	 */
	private boolean isFirst;
	 
	/**
	 * Amount text read when the button is clicked; it is sent to the server and also passed on to
	 * the success screen.
	 */
	String tixianmoney;
	 
	/**
	 * Passes the activity reference and the layout id to BaseActivity.
	 */
	public TiXianZFBActivity() {
		activity = this;
		R_layout_id = R.layout.activity_tixian_zfb;
	}  
	@Override
	protected void initData() {  
		// Both requests start at once and share loadingDialog, so whichever callback runs first
		// dismisses it.
		GetNurseWallet(); 
		if(!isFirst){
			GetWithdrawalsInfo();
		}
		tixianmoney=amount_etn.getText().toString();
	}
	 
	@OnClick(R.id.back)
	private void backOnClick(View v){
		finish();
	}
	@OnClick(R.id.explain)
	private void explainOnClick(View v){
		// The popup is built on the first click and reused afterwards.
		if(popw==null){
			initpopw();
		}
		popw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	private PopupWindow popw;
	private void initpopw(){
		View v=LayoutInflater.from(activity).inflate(R.layout.popw_cancle, null);
		popw=new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView title=(TextView) v.findViewById(R.id.text);
		// The limits appear only in this message; editBtn checks just that the amount field is not
		// empty.
		title.setText("每次提现最低100元，\n每天累计最多1000元。");
		TextView yes=(TextView) v.findViewById(R.id.update);
		yes.setText("确定");
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popw.dismiss();
			}
		});
		
	}
	  @Override
	public void onResume() {  
		super.onResume();  
		// Refreshes the balance each time the screen comes back, such as on return from
		// TiXianSuccessActivity after a withdrawal.
		GetNurseWallet();
		
	}
	@OnClick(R.id.edit)  
	private void editBtn(View v){ 
		 
		// Fields are read at click time. The checks run in order (name, account, amount), so only
		// the first empty field gets a toast and nothing is sent.
		tixianmoney=amount_etn.getText().toString();
		apliy_etn=apliy_num.getText().toString();
		if(name.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "开户姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if(apliy_etn.equals("")){
			Toast.makeText(getApplicationContext(), "支付宝帐号不能为空", Toast.LENGTH_SHORT).show();
		}else if(tixianmoney.equals("")){
			Toast.makeText(getApplicationContext(), "输入的金额不能为空", Toast.LENGTH_SHORT).show();
		}else{
		NurseWithdrawals();
		}
		 

	}
	//提现金额
	
	public void NurseWithdrawals(){
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "NurseWithdrawals");
		// Without a saved userid the request goes out with "-1".
		String userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		params.add("userid", userid);
		params.add("amount", tixianmoney);
		params.add("linkman", name.getText().toString());
		params.add("alipay", apliy_etn);
		params.add("type", "2");
		System.out.println("--NurseWithdrawals-->" + params);
		asyncHttpClient.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultText = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					// status comes as a string and is parsed to an int; any value other than 0
					// takes the default branch and shows the server's result text.
					int status = Integer.parseInt(jsonObject.getString("status"));
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// On success the amount and the marker "zfb" go to TiXianSuccessActivity;
						// this screen stays on the back stack, so onResume refreshes the balance
						// on return.
						isFirst = false;
						Intent intent = new Intent();  
            			Bundle bundle = new Bundle();  
            			bundle.putString("amount", tixianmoney);  
            			bundle.putString("from", "zfb"); 
            			intent.putExtras(bundle);  
            			intent.setClass(getApplicationContext(), TiXianSuccessActivity.class);  
            			startActivity(intent);  
						break;
					default:
						Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void GetWithdrawalsInfo(){
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWithdrawalsInfo");
		String userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		params.add("userid", userid);
		System.out.println("--GetWithdrawalsInfo-->" + params);
		asyncHttpClient.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultText = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = Integer.parseInt(jsonObject.getString("status"));
					switch (status) {
					case 0:
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// result holds JSON as a string, so it is parsed a second time.
						JSONObject jObject = new JSONObject(jsonObject.getString("result"));
						bankcard2 = jObject.getString("bankcard");
						bankid2 = jObject.getString("bankid");
						bankname2 = jObject.getString("bankname");
						linkman2 = jObject.getString("linkman");
						// The saved contact name and account overwrite whatever the user has
						// already typed into those fields.
						name.setText(linkman2);
						alipay2 = jObject.getString("alipay");
						apliy_num.setText(alipay2);
						break;
					default:
						Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	//获取护士可提现金额
	
	public void GetNurseWallet(){
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetNurseWallet");
		String userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		params.add("userid", userid);
		System.out.println("--GetNurseWallet-->" + params);
		asyncHttpClient.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultText = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = Integer.parseInt(jsonObject.getString("status"));
					switch (status) {
					case 0:
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						JSONObject jObject = new JSONObject(jsonObject.getString("result"));
						// The name value is read and thrown away; if that key is missing, the
						// JSONException is raised here and amount_tv is not updated.
						jObject.getString("name");
						// The balance is shown exactly as the server formats it.
						amount_tv.setText(jObject.getString("amount"));
						break;
					default:
						Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
}
