/*
 * Signs a user in with a phone number and password. initData registers the device for XG push and
 * stores its token under "token". The login button checks the two fields, then login() posts
 * phone, password, that token and terminal "2" to AppConfig.URL. On status 0 the reply's user
 * fields are copied into MySharedPreference, this screen finishes and MainActivity starts. Any
 * other status, a parse error or a network failure shows a toast, and each path closes the loading
 * dialog that login() opened.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.MainActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Bound to layout views by xUtils injection; loginOnClick validates their text and login()
	 * sends it.
	 */
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.pass)
	EditText pass;
	
	/**
	 * Sets the activity reference and layout id in the constructor, so both are in place before
	 * any lifecycle method runs.
	 */
	public LoginActivity() {
		activity=this;
		R_layout_id=R.layout.activity_login;
	}
	@Override
	protected void initData() {
		// The token saved here is what login() later reads back; if nothing was stored, login()
		// sends "-1" instead.
		Context context = getApplicationContext();
		XGPushManager.registerPush(context);
		String token=XGPushConfig.getToken(getApplicationContext());
		MySharedPreference.save("token", token, getApplicationContext());
		
	}
	@OnClick(R.id.back_Img)
	public void backOnClick(View view){
		finish();
	}
	@OnClick(R.id.forget_psd)
	public void forgetOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(activity, ForgetPsdActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.login)
	public void loginOnClick(View view){
		// Both fields must be non-empty, and the phone must pass Tools.isMobile. Either failure
		// shows a short toast and returns without any request.
		if(phone.getText().toString().equals("")||pass.getText().toString().equals("")){
			Toast.makeText(activity, "数据填写不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Tools.isMobile(phone.getText().toString())){
			Toast.makeText(activity, "手机格式填写不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		
		login();
	}
	
	
	@OnClick(R.id.register)
	public void register(View view){
		Intent intent=new Intent();
		intent.setClass(activity, RegisterActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * Shows the loading dialog, then sends an asynchronous POST. The callbacks below handle the
	 * reply and are the only place the dialog is closed.
	 */
	private void login(){
		loadingDialog.show();
		String usernameText=phone.getText().toString();
		String passwordText=pass.getText().toString();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "Login");
		params.add("phone", usernameText);
		params.add("pass", passwordText);
		String token=MySharedPreference.get("token", "-1", getApplicationContext());
		System.out.println(">>"+token);
		params.add("token", token);
		params.add("terminal", "2");
		client.post(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result=new String(responseBody);
						try {
							JSONObject json=new JSONObject(result);
							// The status arrives as a string and is parsed to an int. 0 means
							// success; every other value falls to the default branch.
							int status=Integer.parseInt(json.getString("status"));
								switch (status) {
								case 0:
									// The "result" field is itself a JSON string, so it is parsed
									// a second time to reach the user fields.
									JSONObject jObject=new JSONObject(json.getString("result"));
									String userid=jObject.getString("userid");
									MySharedPreference.save("userid", userid, getApplicationContext());
									// is_have_lock becomes "yes" only for a non-empty screenpass;
									// for example "" gives "no". The raw screenpass is saved as
									// well in either case.
									String issign=jObject.getString("screenpass");
									if(!"".equals(issign)&&issign!=null)
										MySharedPreference.save("is_have_lock","yes",getApplicationContext());
									else
										MySharedPreference.save("is_have_lock","no",getApplicationContext());
									MySharedPreference.save("screenpass",issign,getApplicationContext());
									String hospitalid=jObject.getString("hospitalid");
									MySharedPreference.save("hospitalid", hospitalid, getApplicationContext());
									String hospitalname=jObject.getString("hospitalname");
									MySharedPreference.save("hospitalname", hospitalname, getApplicationContext());
									String name=jObject.getString("name");
									MySharedPreference.save("name", name, getApplicationContext());
									String position=jObject.getString("position");
									MySharedPreference.save("position",position, getApplicationContext());
									String phone=jObject.getString("phone");
									MySharedPreference.save("phone", phone, getApplicationContext());
									String pass=jObject.getString("pass");
									MySharedPreference.save("pass", pass, getApplicationContext());
									// This screen finishes before MainActivity starts.
									// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
									// existing MainActivity in the task, so the user lands on it
									// rather than on a new copy stacked above.
									finish();
									Intent intent =new Intent();
									intent.setClass(getApplicationContext(), MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									if(loadingDialog.isShowing())
										loadingDialog.dismiss();
									break;

								// On a non-zero status the "result" field holds a message for the
								// user, which is shown as is.
								default:
									Toast.makeText(getApplicationContext(), json.getString("result"), Toast.LENGTH_SHORT).show();
									if(loadingDialog.isShowing())
										loadingDialog.dismiss();
									break;
								}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
							if(loadingDialog.isShowing())
								loadingDialog.dismiss();
						}
					}

					// Called for transport or HTTP errors; shows the time_out text and closes the
					// dialog.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
						if(loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
				});

	}
	
	/**
	 * Sends a GET with op GetUserInfo and the stored userid. On status 0 it saves pass and
	 * screenpass as received, and the profile fields through notNull. It then toasts and finishes.
	 * It never opens the loading dialog itself, so it only closes the dialog if it is already
	 * showing. A JSONException here is only printed.
	 */
	private void getUserinfo(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetUserInfo");
		String userid=MySharedPreference.get("userid", "-1", activity);
		params.add("userid", userid);
		
		client.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result=new String(responseBody);
						try {
							JSONObject json=new JSONObject(result);
							int status=Integer.parseInt(json.getString("status"));
								switch (status) {
								
								case 0:
									JSONObject jObject=new JSONObject(json.getString("result"));
									String issign=jObject.getString("screenpass");
									String pass=jObject.getString("pass");
									MySharedPreference.save("pass",pass , getApplicationContext());
									MySharedPreference.save("screenpass", issign, getApplicationContext());
									String logo=jObject.getString("logo");
									String name=jObject.getString("name");
									String position=jObject.getString("position");
									String hospital=jObject.getString("hospital");
									String phone=jObject.getString("phone");
									String speciality=jObject.getString("speciality");
									MySharedPreference.save("logo",notNull(logo) , getApplicationContext());
									MySharedPreference.save("name",notNull(name) , getApplicationContext());
									MySharedPreference.save("position", notNull(position),getApplicationContext());
									MySharedPreference.save("hospital",notNull(hospital) , getApplicationContext());
									MySharedPreference.save("phone",notNull(phone) , getApplicationContext());
									MySharedPreference.save("speciality",notNull(speciality)
											, getApplicationContext());
									Toast.makeText(activity, "您登陆成功！", Toast.LENGTH_SHORT).show();
									finish();
									if(loadingDialog.isShowing())
										loadingDialog.dismiss();
									break;

								default:
									Toast.makeText(getApplicationContext(), json.getString("result"), Toast.LENGTH_SHORT).show();
									if(loadingDialog.isShowing())
										loadingDialog.dismiss();
									break;
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
						if(loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
				});
		
	}
	/**
	 * Maps an empty string to "-1" and returns anything else unchanged: "" gives "-1", "Nurse"
	 * gives "Nurse". The value must not be null, because equals is called on it.
	 */
	private String  notNull(String value){
		if(value.equals("")){
			return "-1";
		}else {
			return value;
		}
	}
}
