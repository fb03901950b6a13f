/*
 * Edits the user's phone number. initData fills the field from the stored phone, and btnOnClick
 * rejects empty input and anything Tools.isMobile does not accept. savePhone then posts an
 * EditUserInfo request. The request carries the new phone together with every other stored profile
 * value: name, hospital id, position, speciality, screen code and login password. This is the same
 * parameter set the position screen sends, with only one field changed. On status 0 the phone is
 * saved locally and the screen closes; otherwise the server's result text is shown and the user
 * can try again.
 */
package com.alvatix.susannursing.userinfo;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPhoneActivity extends BaseActivity {

	@ViewInject(R.id.phone)
	EditText phoneText;

	public EditPhoneActivity() {
		activity = this;
		R_layout_id = R.layout.activity_edit_phone;
	}

	@Override
	protected void initData() {
		String phone = MySharedPreference.get("phone", "",
				getApplicationContext());
		phoneText.setText(phone);
	}

	@OnClick(R.id.backBtn)
	public void backOnClick(View v) {
		finish();
	}

	@OnClick(R.id.editBtn)
	public void btnOnClick(View v) {
		// Empty input is caught first, so isMobile is never called with an empty string.
		if (!"".equals(phoneText.getText().toString())) {
			if (Tools.isMobile(phoneText.getText().toString())) {
				savePhone();
			} else {
				Toast.makeText(getApplicationContext(), "手机号码填写不正确",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getApplicationContext(), "请填写完整的电话",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void savePhone() {
		loadingDialog.show();
		String phone = phoneText.getText().toString();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "EditUserInfo");
		params.add("phone", phone);

		// Each stored value is read at send time with '-1' as the fallback, so the server gets a
		// full record even though only the phone is edited here.
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);

		String name = MySharedPreference.get("name", "-1",
				getApplicationContext());
		params.add("name", name);

		String hospitalid = MySharedPreference.get("hospitalid", "-1",
				getApplicationContext());
		params.add("hospitalid", hospitalid);

		String position = MySharedPreference.get("position", "-1",
				getApplicationContext());
		params.add("position", position);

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
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A failure shows the shared time-out string whatever the status code, and
						// the screen stays open for another try.
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.time_out),
								Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {
						String resultext = new String(arg2);
						try {
							JSONObject json = new JSONObject(resultext);
							// getString also returns a numeric status as text, so both 0 and "0"
							// in the reply reach case 0.
							int status = Integer.parseInt(json
									.getString("status"));
							switch (status) {
							// Both branches toast the server's result text; only the success
							// branch saves the phone and closes the screen.
							case 0:
								Toast.makeText(getApplicationContext(),
										json.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// This reads the field again instead of reusing the captured
								// phone, so it saves whatever the field holds when the reply
								// arrives.
								MySharedPreference.save("phone", phoneText
										.getText().toString(),
										getApplicationContext());
								finish();
								break;
							default:
								Toast.makeText(getApplicationContext(),
										json.getString("result"),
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

				});
	}
}
