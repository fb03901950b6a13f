/*
 * Home screen that shows either a login entry or the signed-in user's name and avatar, toggles a
 * side menu, opens the other screens and shows an unread-message count. Login state is read from
 * the "userid" preference in onResume, where "-1" means nobody is signed in. initData registers
 * for push, stores the push token and fetches the count through getMessage. The requestMessage
 * flag is set only after a successful reply and stops a repeat fetch. Pressing Back twice within
 * two seconds ends the process.
 */
package com.alvatix.susannursing;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.userinfo.GrabActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.userinfo.LoginActivity;
import com.alvatix.susannursing.userinfo.MyMessageActivity;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.userinfo.UserinfoActivity;
import com.alvatix.susannursing.util.MyImageLoader;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.view.RoundImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class MainActivity extends BaseActivity {
	// 等待时长
	private long exitTime = 0;

	// 主界面itme的TextView <-我的消息个数显示用
	@ViewInject(R.id.myMessageNum)
	private TextView myMessageNum;
	@ViewInject(R.id.id_menu)
	SlidingMenu menu;
	@ViewInject(R.id.headBtn)
	RoundImageView headBtn;
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.login)
	LinearLayout login;
	@ViewInject(R.id.user)
	LinearLayout user;
	/**
	 * Stays 0 until getMessage gets a status-0 reply, then becomes 1; initData checks it so the
	 * count is not fetched again once it has loaded.
	 */
	private int requestMessage = 0;

	/**
	 * Sets the inherited activity reference and the layout id for this screen.
	 */
	public MainActivity() {
		activity = this;
		R_layout_id = R.layout.activity_main;
	}

	@Override
	protected void initData() {
		Context context = getApplicationContext();
		// 注册信信推送
		XGPushManager.registerPush(context);
		// 获取Token并保存
		String token = XGPushConfig.getToken(this.getApplicationContext());
		// Saved under the same "token" key that StartActivity writes, so this call refreshes the
		// stored value.
		MySharedPreference.save("token", token, this.getApplicationContext());
		// 获取个人消息个数
		if (requestMessage == 0) {
			getMessage();
		}
	}

	/**
	 * The id_menu and id_item_btn clicks both call menu.toggle(), so either one flips the side
	 * menu.
	 */
	@OnClick({ R.id.id_menu })
	public void menuOnClick(View v) {
		menu.toggle();
	}

	@OnClick(R.id.id_item_btn)
	public void mainMenuOnClick(View v) {
		menu.toggle();
	}

	@OnClick(R.id.login)
	public void loginOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.user)
	public void userOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, UserinfoActivity.class);
		startActivity(intent);
	}

	/**
	 * The patients entry and the work-menu entry both open the same MyWrokMenuActivity screen.
	 */
	@OnClick(R.id.main_mypatients)
	public void myPatientsOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, MyWrokMenuActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.workmenu)
	public void workmenuOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, MyWrokMenuActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.grab)
	public void grabOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, GrabActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.selectMessage)
	public void selectMessageOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), MyMessageActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.setMenu)
	public void setMenuOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, SettingActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// A missing userid falls back to "-1", the signed-out marker; the login and user panels
		// are swapped so that only one of them is visible.
		if (MySharedPreference.get("userid", "-1", activity).equals("-1")) {
			login.setVisibility(View.VISIBLE);
			user.setVisibility(View.GONE);
		} else {
			login.setVisibility(View.GONE);
			user.setVisibility(View.VISIBLE);
			String username = MySharedPreference.get("name", "请为设置昵称",
					this.getApplicationContext());
			name.setText(username);
			String logo = MySharedPreference
					.get("logo", "", this.getApplicationContext());
			// The loader gets its configuration before the displayImage call that uses it; the
			// logo URL is empty when none is stored.
			ImageLoader.getInstance().init(
					MyImageLoader.getConfig(this.getApplicationContext()));
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(logo, headBtn,
					MyImageLoader.getOptionHead());
		}
		super.onResume();
	}

	// 获取个人消息
	private void getMessage() {
		// Sends a GET to AppConfig.URL with op=GetNotice, the stored userid ("-1" if signed out)
		// and page 1. Every callback branch dismisses loadingDialog, so the dialog is not left on
		// screen.
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetNotice");
		String userid = MySharedPreference.get("userid", "-1",
				this.getApplicationContext());
		params.add("userid", userid);
		params.add("page", "1");
		asyncHttpClient.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.time_out),
								Toast.LENGTH_SHORT).show();
						// 网络超时，解锁
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultText = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(resultText);
							System.out.println("--resultText-->" + resultText);
							// "status" arrives as a string and is read as an int: 0 carries the
							// count in "totalcount", and any other value carries a message in
							// "result" that is shown as a toast.
							int status = Integer.parseInt(jsonObject
									.getString("status"));
							switch (status) {
							case 0:// 请求成功
								String totalcount = jsonObject
										.getString("totalcount");
								myMessageNum.setText(totalcount);
								// A count of "0" hides the badge, so
								// {"status":"0","totalcount":"0"} shows nothing, while "3" stays
								// visible.
								if (totalcount.equals("0")) {
									myMessageNum.setVisibility(View.GONE);
								}
								requestMessage = 1;
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								break;
							default:// 其他
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								break;
							}
						} catch (JSONException e) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 连击2次退出
		// Only the first event of a Back press counts (repeat count 0), so holding the key does
		// not exit. Example: a press at 10000 ms finds 10000 - 0 > 2000, shows the hint and stores
		// 10000; a second press at 11500 gives 1500, which ends the process.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(activity, "再按一次返回键退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			// Returning true consumes Back, so the default handling does not finish the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
