/*
 * Edits the user's position text. initData shows the stored value and editBtn rejects an empty
 * entry. savePosition posts an EditUserInfo request that sends the new position along with every
 * other stored profile field, the same parameter set the phone screen uses. Status 0 saves the
 * position locally and closes the screen. Any other status shows the server's result text and
 * keeps the screen open for another try.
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

public class EditWorkActivity extends BaseActivity {

	@ViewInject(R.id.work)
	private EditText workEdit;

	/**
	 * Both inherited fields are set in the constructor, so they already hold values when any
	 * lifecycle method runs.
	 */
	public EditWorkActivity() {
		R_layout_id = R.layout.activity_edit_work;
		activity = this;
	}

	@OnClick(R.id.backBtn)
	private void backOnClick(View v) {
		finish();
	}

	@Override
	protected void initData() {
		// The stored position is read with '' as the fallback, unlike the '-1' used when building
		// the request, so an unset position shows an empty field.
		String position = MySharedPreference.get("position", "", activity);
		workEdit.setText(position);
	}

	@OnClick(R.id.editBtn)
	private void editBtn(View v) {
		// Only an exactly empty string is rejected; text made only of spaces is sent as it is.
		if (!"".equals(workEdit.getText().toString())) {
			savePosition();
		} else {
			Toast.makeText(getApplicationContext(), "请填写完整的职称",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void savePosition() {
		loadingDialog.show();
		// Read once before the request; the success branch reads the field again for the local
		// save.
		final String position = workEdit.getText().toString();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "EditUserInfo");
		params.add("position", position);

		// Every value except the position comes from local storage with '-1' as the fallback, so
		// the server always receives all eight profile parameters.
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);

		String name = MySharedPreference.get("name", "-1",
				getApplicationContext());
		params.add("name", name);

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
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A failure shows the shared time-out string whatever the status code, and
						// the screen stays open.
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
							// getString also returns a numeric status as text, which is then
							// parsed to int; only 0 counts as success.
							int status = Integer.parseInt(json
									.getString("status"));
							switch (status) {
							case 0:
								Toast.makeText(getApplicationContext(),
										json.getString("result"),
										Toast.LENGTH_SHORT).show();
								// The dialog is hidden before finish() so it is not left showing
								// while the activity closes.
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								MySharedPreference.save("position", workEdit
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
