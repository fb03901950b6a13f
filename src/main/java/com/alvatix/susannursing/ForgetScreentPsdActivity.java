/*
 * Screen for clearing the lock-screen code. The user re-enters the account password, which is
 * compared locally with the stored "pass" preference, and on a match an UpdateScreenPass request
 * is sent with screenpass "0". On server status 0 the local lock is turned off by saving
 * "is_have_lock" as "no" and clearing "screenpass", so BaseActivity.onResume stops redirecting to
 * LockActivity, and MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.alvatix.susannursing;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvatix.susannursing.userinfo.ForgetPsdActivity;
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

public class ForgetScreentPsdActivity extends BaseActivity {
	
	@ViewInject(R.id.pass)
	EditText pass;
	
	/**
	 * Stored account password, loaded in initData, with "-1" when none is saved.
	 */
	private String password ;

	private String current_password ;
	
	public ForgetScreentPsdActivity () {
		request_login = true ;
		activity = this ;
		R_layout_id = R.layout.activity_forget_screent_psd ;
	}
	
	@OnClick(R.id.forget)
	private void forgetOnClick(View v) {
		// Opens ForgetPsdActivity without finishing, so back returns here.
		Intent it = new Intent () ;
		it.setClass(activity, ForgetPsdActivity.class) ;
		startActivity(it);
	}
	
	@OnClick(R.id.next)
	private void checkPasswordOnClick(View v) {
		current_password = pass.getText().toString() ;
		// Empty input is rejected before any comparison; a mismatch only shows a toast and makes
		// no network call.
		if ( !"".equals(current_password)  ) {
			if ( current_password.equals(password) ) {
				setScreentPsd();
			} else {
				Toast.makeText(getApplicationContext(), "账户密码错误！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "找回屏保密码，账户密码不得为空！", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void initData() {
		password = MySharedPreference.get("pass", "-1", activity) ;
	}
	
	
	
	/**
     * 重置密码
     */
	private void setScreentPsd() {
		
		// The dialog is shown before the request and dismissed in every callback branch.
		loadingDialog.show();
        String userid =  MySharedPreference.get("userid", "-1", activity) ;
        
        AsyncHttpClient httpClient = new AsyncHttpClient();
        
        RequestParams rp = new RequestParams();
        
        rp.add("op", "UpdateScreenPass");
        rp.add("userid", userid);
        // The server receives "0" for the new code, while the local copy is cleared to an empty
        // string on success.
        rp.add("screenpass", "0");
        
        httpClient.get(AppConfig.URL, rp,new AsyncHttpResponseHandler() {
        	@Override
            public void onSuccess(int arg0, Header[] arg1,byte[] data) {
        		String result = new String(data);
        		try {
					JSONObject jo = new JSONObject(result);
					
					int statusInt = jo.getInt("status");
					switch (statusInt) {
						case 0 :
							Toast.makeText(getApplicationContext(), "设置成功，本次找回会情况屏保密码，如有需要，请到个人设置里面重新设置您的屏保密码！", Toast.LENGTH_LONG).show();
							Intent it = new Intent();
							it.setClass(getApplicationContext(), MainActivity.class);
							// CLEAR_TOP makes Android close the activities above an existing
							// MainActivity in the task instead of stacking a new one on top.
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							//重置屏保密码后将屏保信息设置cunchu
							MySharedPreference.save("is_have_lock","no",getApplicationContext());
							MySharedPreference.save("screenpass", "", getApplicationContext());
							startActivity(it);
							finish();
							break;
						default:
							Toast.makeText(getApplicationContext(), "设置失败！", Toast.LENGTH_SHORT).show();
							break;
					}	
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// A reply that cannot be parsed leaves the lock settings unchanged and shows
					// nothing.
					e.printStackTrace();
				}
        	}
            
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable error) {
            	if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
                Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
        
	}

}
