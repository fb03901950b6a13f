/*
 * Lets the signed-in user change their login password. initData loads the stored password and user
 * id once. editOnClick checks three things in order: that no field is blank, that the old password
 * matches the stored one, and that the new and confirm entries agree. Only then does requestHttp
 * post an UpdatePass request. A reply with status 0 saves the new password locally and closes the
 * screen; any other status, or a network failure, leaves the screen open.
 */
package com.alvatix.susannursing.userinfo;

import android.view.View;
import android.widget.EditText;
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

public class EditPasswordActivity extends BaseActivity {

	@ViewInject(R.id.oldpassword)
	private EditText oldpassword;

	@ViewInject(R.id.newpassword)
	private EditText newpassword;

	@ViewInject(R.id.confirmpassword)
	private EditText confirmpassword;

	/**
	 * Both are filled once in initData and then read by the click handler and the request; '-1' is
	 * what get is given as the fallback.
	 */
	private String true_password;
	private String userid;

	public EditPasswordActivity() {
		activity = this;
		R_layout_id = R.layout.activity_edit_password;
	}

	@Override
	protected void initData() {
		true_password = MySharedPreference.get("pass", "-1", activity);
		userid = MySharedPreference.get("userid", "-1", activity);
	}

	@OnClick(R.id.backBtn)
	private void backOnClick(View v) {
		finish();
	}

	@OnClick(R.id.editBtn)
	private void editOnClick(View v) {
		// The checks run in a fixed order (blank fields, old-password match, new/confirm match),
		// so only the toast for the first rule that fails is shown.
		if ("".equals(oldpassword.getText().toString())
				|| oldpassword.getText().toString() == null
				|| "".equals(newpassword.getText().toString())
				|| newpassword.getText().toString() == null
				|| "".equals(confirmpassword.getText().toString())
				|| confirmpassword.getText().toString() == null) {
			Toast.makeText(getApplicationContext(),
					"对不起，旧密码、新密码、确认密码均不能为空!",
					Toast.LENGTH_SHORT).show();
		} else {
			// The old password is compared with the copy loaded in initData, so no request is sent
			// until both local checks pass.
			if (oldpassword.getText().toString().equals(true_password)) {
				if (newpassword.getText().toString()
						.equals(confirmpassword.getText().toString())) {
					// 请求提交
					requestHttp();
				} else {
					Toast.makeText(getApplicationContext(), "两次密码填写不一致!",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "密码错误，无法修改!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends op, userid and the new password as POST parameters. The loading dialog shown here is
	 * dismissed on every callback path.
	 */
	private void requestHttp() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "UpdatePass");
		params.add("userid", userid);
		params.add("pass", newpassword.getText().toString());

		client.post(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// If the body is not JSON or has no int status, control goes to the catch,
						// which only hides the dialog and shows no toast.
						String resultext = new String(responseBody);
						try {
							JSONObject js = new JSONObject(resultext);
							switch (js.getInt("status")) {
							case 0:
								Toast.makeText(getApplicationContext(),
										"密码修改成功！", Toast.LENGTH_SHORT).show();
								// The password is saved locally only after the server accepts it,
								// so the stored copy read by initData matches the server.
								MySharedPreference.save("pass", newpassword.getText().toString(), getApplicationContext());
								finish();
								break;
							default:
								Toast.makeText(getApplicationContext(),
										"密码修改失败！", Toast.LENGTH_SHORT).show();
								break;
							}
							// This runs after either branch; on success finish() has already been
							// called, but that does not stop the rest of this method.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

				});
	}

}
