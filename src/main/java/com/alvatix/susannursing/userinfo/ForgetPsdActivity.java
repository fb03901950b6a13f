/*
 * First step of a password reset by phone. sendPsd checks the number with Tools.isMobile, asks the
 * server for a code through requestHttp, and starts a once-a-second Timer that blocks further
 * sends until its count reaches 60. requestHttp stores the userid and code from the response.
 * registerOnClick compares the typed text with that stored code and, on a match, opens
 * ChangePsdActivity with the userid. The code and userid fields are filled asynchronously, so a
 * check made before the response arrives cannot match.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPsdActivity extends BaseActivity {
	@ViewInject(R.id.phone)
	EditText phone;

	@ViewInject(R.id.pass)
	EditText pass;

	/**
	 * Created anew for each accepted send; its own task cancels it after 60 ticks.
	 */
	private Timer timer;
	private String userid;
	/**
	 * Code returned by the server; it stays null until a successful request, and equals(null) is
	 * false, so no input matches before then.
	 */
	private String code;
	/**
	 * 0 means sending is allowed; otherwise it counts elapsed ticks, and these are incremented on
	 * the Timer thread.
	 */
	private int second=0;
	public ForgetPsdActivity(){
		activity=this;
		R_layout_id=R.layout.activity_forget_psd;
	}
	@Override
	protected void initData() {
		
	}
	
	@OnClick(R.id.back)
	public void backbtn(View v){
		finish();
	}
	
	@OnClick(R.id.sendPsd)
	public void sendPsd (View view) {//发送验证码
		String phoneText = phone.getText().toString();
		if (Tools.isMobile(phoneText)) {
			// The first tick runs with no delay, so second is 1 straight away and a second tap is
			// refused. The 60th tick, about 59 s later, resets it to 0.
			if (second == 0) {
				requestHttp();
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						second++;
						if (second == 60) {
							timer.cancel();
							// 倒计时结束，允许再次发送
							second = 0;
						}
					}
				}, 0, 1000);
			} else {
				Toast.makeText(activity, "60秒内无法重复发送!", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(activity, "请输入正确手机号码!", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@OnClick(R.id.register)
	public void registerOnClick(View v){
		// Empty input is checked first so that it gets its own message instead of the mismatch
		// message.
		if (pass.getText().toString().equals("")) {
			Toast.makeText(activity, "请填写验证码！", Toast.LENGTH_SHORT).show();
		} else {
			// The userid returned with the code is passed on, so ChangePsdActivity receives the
			// account that the code was issued for.
			if (pass.getText().toString().equals(code)) {// 验证码验证成功
				Intent intent = new Intent();
				intent.setClass(activity, ChangePsdActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userid);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a GET request with op SendVertifyCodeByGetPass and loginname set to the phone field's
	 * current text.
	 */
	private void requestHttp(){
		loadingDialog.show();
		String usernameText = (phone.getText().toString());
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.add("op", "SendVertifyCodeByGetPass");
		rp.add("loginname", usernameText);
		
		client.get(AppConfig.URL, rp,new AsyncHttpResponseHandler(){
			public void onSuccess(int responseCode, Header[] headers, byte[] responseBody){
				String result=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(result);
					// Status is read as a string and then parsed to an int.
					int status=Integer.parseInt(jsonObject.getString("status"));
					switch (status) {
					case 0:
						// The result field is a JSON object given as a string, so it is parsed a
						// second time to read userid and code.
						JSONObject jObject=new JSONObject(jsonObject.getString("result"));
						userid=jObject.getString("userid");
						code=jObject.getString("code");
						Toast.makeText(getApplicationContext(), "验证码已经发送，请及时查收", Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						break;
					// For a non-zero status the result field is a message string, which is shown
					// as a toast.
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
			
			// The countdown started in sendPsd keeps running after a failure, so a resend stays
			// blocked until second returns to 0.
			public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable error){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			
		});
	}
}
