/*
 * Confirms a four-digit screen password during registration, then submits the registration.
 * initData reads the registration fields and the first-entry password from the intent extras, and
 * sizes the four digit boxes. It then focuses the text field and raises the keyboard. textWatcher1
 * copies each digit typed into that field into its own box. suoBtn joins the four boxes and
 * compares the result with the first entry. On a match it posts the registration and opens a
 * success or failure screen based on the reply; on a mismatch it closes this screen.
 */
package com.alvatix.susannursing.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSurePsdActivity extends BaseActivity {
	@ViewInject(R.id.psd1)
	TextView psd1;
	@ViewInject(R.id.psd2)
	TextView psd2;
	@ViewInject(R.id.psd3)
	TextView psd3;
	@ViewInject(R.id.psd4)
	TextView psd4;

	@ViewInject(R.id.edittext)
	EditText edittext;
	private String name;
	private String cardid;
	private String phone;
	private String password;
	private String hospital;
	private String old_psd;

	@Override
	protected void initData() {
		// The "psd" extra holds the password typed on the previous screen; suoBtn compares the
		// boxes against it.
		name = getIntent().getExtras().getString("name");
		cardid = getIntent().getExtras().getString("cardid");
		phone = getIntent().getExtras().getString("phone");
		password = getIntent().getExtras().getString("password");
		hospital = getIntent().getExtras().getString("hospital");
		old_psd = getIntent().getExtras().getString("psd");
		// The width is the screen width minus 100 dp, split four ways. For example, a 1080 px
		// screen where 100 dp converts to 300 px gives boxes 195 px square.
		int w_screen = Tools.getScreenWidth(getApplicationContext())
				- Tools.dip2px(getApplicationContext(), 100);
		// All four boxes receive this same LayoutParams object, so they share one square size.
		ViewGroup.LayoutParams current_params = psd1.getLayoutParams();
		current_params.width = (int) (w_screen * 1.0f) / 4;
		current_params.height = (int) (w_screen * 1.0f) / 4;
		psd1.setLayoutParams(current_params);
		psd2.setLayoutParams(current_params);
		psd3.setLayoutParams(current_params);
		psd4.setLayoutParams(current_params);
		// The keyboard is shown after a 300 ms delay, on the timer's thread; requestFocus below
		// runs before the timer fires, so the field already has focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
			}
		}, 300);
		edittext.requestFocus();
		edittext.setTextColor(getResources().getColor(R.color.no_color));
		edittext.setBackgroundColor(getResources().getColor(R.color.no_color));
		edittext.addTextChangedListener(textWatcher1);
	}

	@OnClick(R.id.backBtn)
	public void backBtn(View v) {
		finish();
	}

	/**
	 * Tapping the password area gives the field focus again and re-raises the keyboard, after 100
	 * ms.
	 */
	@OnClick(R.id.psdBtn)
	public void psdBtn(View v) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
			}
		}, 100);
		edittext.requestFocus();
	}

	@SuppressLint("InlinedApi")
	@OnClick(R.id.suoBtn)
	public void suoBtn(View v) {
		// The four box texts are joined in order, so the boxes must hold the entered digits for
		// the match to succeed.
		if (old_psd.equals(psd1.getText().toString() + psd2.getText().toString()
				+ psd3.getText().toString() + psd4.getText().toString())) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("op", "Reg");
			params.add("name", name);
			params.add("cardid", cardid);
			params.add("phone", phone);
			params.add("hospitalid", hospital);
			params.add("pass", password);
			params.add("screenpass", old_psd);
			// If no token has been stored, "-1" is sent.
			String token = MySharedPreference.get("token", "-1", activity);
			params.add("token", token);
			params.add("terminal", "2");
			client.post(AppConfig.URL, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String jsonString = new String(arg2);
							JSONObject jo;
							try {
								jo = new JSONObject(jsonString);
								int status = jo.getInt("status");
								// A status of 0 leads to the success screen and any other status
								// to the failure screen; both paths first toast the server's
								// "result" text.
								if (status == 0) {
									Toast.makeText(getApplicationContext(),
											jo.getString("result"),
											Toast.LENGTH_SHORT).show();
									Intent mIntent = new Intent();
									mIntent.setClass(getApplicationContext(),
											RegisterSuccessActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(mIntent);
								} else {
									Toast.makeText(getApplicationContext(),
											jo.getString("result"),
											Toast.LENGTH_SHORT).show();
									Intent mIntent = new Intent();
									mIntent.setClass(getApplicationContext(),
											RegisterFailureActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(mIntent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Runs on HTTP or network failure; the user stays here and can tap
							// again.
							Toast.makeText(getApplicationContext(),
									"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT)
									.show();
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "两次屏保密码不一致，请重新输入",
					Toast.LENGTH_SHORT).show();
			// On a mismatch the screen closes, so the user returns to the previous screen.
			finish();
		}
	}

	// Mirrors each typed digit into its own box
	private TextWatcher textWatcher1 = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = "";
			if (s.toString().length() == 0) {
				psd1.setText("");
				psd2.setText("");
				psd3.setText("");
				psd4.setText("");
			} else if (s.toString().length() == 1) {
				psd1.setText(s);
				psd2.setText("");
				psd3.setText("");
				psd4.setText("");
			} else if (s.toString().length() == 2) {
				str = s.toString().substring(1, 2);
				psd2.setText(str);
				psd3.setText("");
				psd4.setText("");
			} else if (s.toString().length() == 3) {
				str = s.toString().substring(2, 3);
				psd3.setText(str);
				psd4.setText("");
			} else if (s.toString().length() == 4) {
				str = s.toString().substring(3, 4);
				psd4.setText(str);
			}
		}
	};

	/**
	 * Sets the layout id and the activity reference kept in the base class fields.
	 */
	public ScreenSurePsdActivity() {
		R_layout_id = R.layout.activity_screen_sure_psd;
		activity = this;
	}
}
