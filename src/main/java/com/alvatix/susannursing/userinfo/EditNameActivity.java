/*
 * Edits the user's display name: initData fills the field from shared preferences, and the button
 * rejects an empty field and otherwise calls saveName. saveName posts EditUserInfo with the new
 * name and the other profile fields from preferences. On status 0 it stores the name locally and
 * closes the screen.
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

public class EditNameActivity extends BaseActivity {
	{
		activity = this;
		R_layout_id = R.layout.activity_edit_name;
	}

	@ViewInject(R.id.name)
	EditText nameEdit;

	@Override
	protected void initData() {
		String name = MySharedPreference.get("name", "", activity);
		nameEdit.setText(name);
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.backLayout)
	public void backOnClick(View v) {
		finish();
	}

	/**
	 * 保存用户名称
	 * 
	 * @param view
	 */
	@OnClick(R.id.nameBtn)
	public void nameOnClick(View view) {
		// Only an exactly empty string is rejected; text of spaces alone passes.
		if (!"".equals(nameEdit.getText().toString())) {
			saveName();
		} else {
			Toast.makeText(getApplicationContext(), "请填写完整的姓名",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求Http，保存用户名称
	 */
	private void saveName() {
		loadingDialog.show();
		// The field is read once here for the request; the success handler reads it again.
		String usernameText = nameEdit.getText().toString();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "EditUserInfo");
		params.add("name", usernameText);

		// The other fields are copied from preferences so only the name changes, each defaulting
		// to "-1" when missing.
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);
		String position = MySharedPreference.get("position", "-1",
				getApplicationContext());
		params.add("position", position);
		String hospitalid = MySharedPreference.get("hospitalid", "-1",
				getApplicationContext());
		params.add("hospitalid", hospitalid);
		String phone = MySharedPreference.get("phone", "-1",
				getApplicationContext());
		params.add("phone", phone);
		String speciality = MySharedPreference.get("speciality", "-1",
				getApplicationContext());
		params.add("speciality", speciality);
		String screenpass = MySharedPreference.get("screenpass", "-1",
				getApplicationContext());
		params.add("screenpass", screenpass);
		String pass = MySharedPreference.get("pass", "-1",
				getApplicationContext());
		params.add("pass", pass);

		asyncHttpClient.post(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responseTxt = new String(responseBody);

						try {
							JSONObject jsonObject = new JSONObject(responseTxt);
							String status = jsonObject.getString("status");
							int statusInt = Integer.parseInt(status);
							switch (statusInt) {
							// Status 0 is success; any other status only shows the server's
							// message and keeps the screen open.
							case 0:
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// Reads the field again when the reply arrives, so text edited
								// while waiting is what gets saved locally.
								MySharedPreference.save("name",
										nameEdit.getText().toString(),
										getApplicationContext());
								finish();

								break;
							default:
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any failure, not only a timeout, shows the time-out string.
						Toast.makeText(
								getApplicationContext(),
								getResources()
										.getString(R.string.time_out), Toast.LENGTH_SHORT)
								.show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
	}
}
