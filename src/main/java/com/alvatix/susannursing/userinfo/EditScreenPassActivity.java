/*
 * Changes a four-digit screen lock code in three steps. Each step is a new instance of this same
 * activity, selected by the 'type' extra. Step '0' checks the currently stored code. Step '1'
 * takes a new four-character code. Step '2' asks for the code again and, if it matches the code
 * passed on as 'newPsd', posts UpdateScreenPass. Each step starts the next one and finishes
 * itself, so pressing back never returns to an earlier step. One EditText holds the typed
 * characters, and a TextWatcher copies each character into four square boxes whose size comes from
 * the screen width.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class EditScreenPassActivity extends BaseActivity {

	@ViewInject(R.id.edittext)
	EditText edittext;

	@ViewInject(R.id.psd1)
	TextView psd1;
	@ViewInject(R.id.psd2)
	TextView psd2;
	@ViewInject(R.id.psd3)
	TextView psd3;
	@ViewInject(R.id.psd4)
	TextView psd4;

	@ViewInject(R.id.text)
	private TextView text;

	/**
	 * Selects the step, and becomes '0' (verify the current code) when the intent bundle has no
	 * type.
	 */
	private String type = "0";

	/** 新的密码 */
	private String newPsd = "";

	public EditScreenPassActivity() {
		activity = this;
		R_layout_id = R.layout.activity_edit_screen_pass;
	}

	@Override
	protected void initData() {
		// getExtras() is dereferenced directly, so the starting intent must carry a bundle even
		// for step '0'.
		type = getIntent().getExtras().getString("type");

		if (type == null) {
			type = "0";
		}

		// Only step '2' needs the first entry, which step '1' puts into the bundle.
		if (type.equals("2")) {
			newPsd = getIntent().getExtras().getString("newPsd");
		}
		// Example: on a screen 1080 px wide at density 3, 100 dp is 300 px, so pwith is 780 and
		// each box is 780 / 4 = 195 px square.
		int pwith = Tools.getScreenWidth(getApplicationContext())
				- Tools.dip2px(getApplicationContext(), 100);
		ViewGroup.LayoutParams lp = psd1.getLayoutParams();
		lp.width = (int) (pwith * 1.0) / 4;
		lp.height = lp.width;

		// All four boxes share the one LayoutParams object taken from psd1, so they all get the
		// same size.
		psd1.setLayoutParams(lp);
		psd2.setLayoutParams(lp);
		psd3.setLayoutParams(lp);
		psd4.setLayoutParams(lp);

		// The keyboard request runs on a Timer thread 300 ms later, while focus is requested at
		// once below.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
			}
		}, 300);
		edittext.requestFocus();

		edittext.addTextChangedListener(textWatcher1);
	}

	/**
	 * 将输入的每一位密码分别显示到四个格子中
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		// Only the total length is used. A length of n writes the n-th character into box n and
		// clears every box after it, so deleting a digit empties its box. For example, typing '12'
		// gives psd1 = '1' and psd2 = '2', with psd3 and psd4 empty. Lengths above four match no
		// branch, so the boxes keep what they showed.
		@Override
		public void afterTextChanged(Editable arg0) {

			if (arg0.toString().length() == 0) {
				psd1.setText("");
				psd2.setText("");
				psd3.setText("");
				psd4.setText("");
			} else if (arg0.toString().length() == 1) {
				// With a length of one, the whole text is that single character, so it goes into
				// the first box unchanged.
				psd1.setText(arg0);
				psd2.setText("");
				psd3.setText("");
				psd4.setText("");
			} else if (arg0.toString().length() == 2) {
				String text = arg0.toString().substring(1, 2);
				psd2.setText(text);
				psd3.setText("");
				psd4.setText("");
			} else if (arg0.toString().length() == 3) {
				String text = arg0.toString().substring(2, 3);
				psd3.setText(text);
				psd4.setText("");
			} else if (arg0.toString().length() == 4) {
				String text = arg0.toString().substring(3, 4);
				psd4.setText(text);
			}
		}
	};

	@OnClick(R.id.backBtn)
	public void backBtn(View v) {
		finish();
	}

	/**
	 * Tapping the row of boxes focuses the input again and reopens the keyboard after 100 ms.
	 */
	@OnClick(R.id.linear1)
	public void psdBtn(View v) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
			}
		}, 100);
		edittext.requestFocus();
	}

	@OnClick(R.id.suo)
	public void suo(View v) {
		// 0 1 2 ---->验证原密码，设置第一次，设置第二次
		if ("0".equals(type)) {// 验证原密码
			// Compared with the stored code, which is read with '-1' as the fallback; on a match
			// step '1' replaces this screen.
			String psd = MySharedPreference.get("screenpass", "-1",
					getApplicationContext());

			if (psd.equals(edittext.getText().toString())) {
				Intent intent = new Intent();
				intent.setClass(activity, EditScreenPassActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(activity, "原始密码错误", Toast.LENGTH_SHORT).show();
			}

		} else if ("1".equals(type)) {// 设置第一次
			// Step '1' only requires exactly four characters; what those characters are is not
			// checked here.
			if (edittext.getText().toString().length() == 4) {
				Intent intent = new Intent();
				intent.setClass(activity, EditScreenPassActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				bundle.putString("newPsd", edittext.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(activity, "请输入完整的屏保密码", Toast.LENGTH_SHORT)
						.show();
			}

		} else if ("2".equals(type)) {// 设置第二次
			// The entry must equal the code from step '1'; on a mismatch the user stays on this
			// step and can type it again.
			if (edittext.getText().toString().equals(newPsd)) {
				savePsd();
			} else {
				Toast.makeText(activity, "确认密码输入错误", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void savePsd() {
		loadingDialog.show();
		// Holds the confirmed code, declared final so the callback below can test it.
		final String usernameText = edittext.getText().toString();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "UpdateScreenPass");
		params.add("screenpass", usernameText);

		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);

		asyncHttpClient.post(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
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
							// getString returns a numeric status as text too, so the parse gives
							// the same int for 0 or "0".
							int status = Integer.parseInt(json
									.getString("status"));
							switch (status) {
							case 0:
								Toast.makeText(getApplicationContext(),
										json.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}

								// On the path through steps '1' and '2' the code is four
								// characters long, so this flag is always set there.
								if (!"".equals(usernameText)) {
									MySharedPreference.save("is_have_lock",
											"yes", getApplicationContext());
								}

								// The code is saved only after the server confirms it, so step '0'
								// next time checks against the new code.
								MySharedPreference.save("screenpass", edittext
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
