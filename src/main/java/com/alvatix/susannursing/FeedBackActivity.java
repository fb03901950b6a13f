/*
 * Feedback screen that requires login. It reads the stored user id in initData and, when confirm
 * is tapped with non-empty text, sends that text to AppConfig.URL as a FeedBack GET request with
 * role "2". A loading dialog covers the request and is dismissed on every outcome; status 0 closes
 * the screen.
 */
package com.alvatix.susannursing;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	
	@ViewInject(R.id.text)
	private TextView text ;
	
	/**
	 * Filled from the "userid" preference in initData, defaulting to "-1" when none is stored;
	 * empty until then.
	 */
	private String userid = "" ;

	public FeedBackActivity () {
		activity = this ;
		R_layout_id = R.layout.activity_feed_back ;
		// Makes BaseActivity call initData only for a logged-in user.
		request_login = true ;
	}
	
	@OnClick(R.id.back)
	private void backOnClick(View v) {
		finish();
	}
	
	@OnClick(R.id.confirm)
	private void requestHttp(View v) {
		// Empty text sends nothing and shows no message.
		if (text.getText().toString() != null && !"".equals(text.getText().toString())) {
			
			loadingDialog.show();
	        
	        AsyncHttpClient httpClient = new AsyncHttpClient();
	        
	        RequestParams rp = new RequestParams();
	        rp.add("op", "FeedBack");
	        rp.add("userid", userid);
	        rp.add("role","2");
	        rp.add("content", text.getText().toString());
			
			httpClient.get(AppConfig.URL, rp,new AsyncHttpResponseHandler() {
	        	@Override
	            public void onSuccess(int arg0, Header[] arg1,byte[] data) {
	        		// Decoded with the platform default charset.
	        		String result = new String(data);
	        		try {
						JSONObject jo = new JSONObject(result);
						// Status 0 shows success and closes the screen; any other status shows a
						// failure toast and keeps the text, so the user can retry.
						switch (jo.getInt("status")) {
						case 0:
							Toast.makeText(activity, "意见反馈提交成功！", Toast.LENGTH_SHORT).show();
							finish();
							break;
						default:
							Toast.makeText(activity, "意见反馈提交失败！", Toast.LENGTH_SHORT).show();
							break;
						}
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (JSONException e) {
						// A reply that is not JSON or lacks status only dismisses the dialog, with
						// no message to the user.
						e.printStackTrace();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
	        	}
	            
	            @Override
	            public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable error) {
	            	if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
            		Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
	            }
	        });
		}
	}
	
	@Override
	protected void initData() {
		userid = MySharedPreference.get("userid", "-1", getApplicationContext());
	}

}
