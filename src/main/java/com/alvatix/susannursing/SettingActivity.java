/*
 * Settings screen that links to info pages and feedback, and offers a service call and an update
 * check through two confirm popups built from the same popw_check_update layout. initData sends
 * two GETs to AppConfig.WEBURL, both with op=ServicePhone: type 2 returns the hotline number, and
 * type 1, sent with the app's versionName, returns an update URL and whether an update is needed.
 * The replies are kept in hotline, urlupdate and isUpdate. Each popup is built from those fields
 * on its first click and is dropped when a reply changes them, so the next click rebuilds it with
 * current text. getVersionName must run before checkUpdate so that version is set.
 */
package com.alvatix.susannursing;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.setting.IntroduceActivity;
import com.alvatix.susannursing.setting.OpBookActivity;
import com.alvatix.susannursing.setting.UserRulesActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity {
	/**
	 * Shown and dialed until a successful type-2 reply replaces it.
	 */
	private String hotline = "123";
	private String urlupdate;
	/**
	 * Stays false until a type-1 reply with status 1. It decides both the popup text and whether
	 * the confirm button opens urlupdate.
	 */
	private boolean isUpdate = false;
	private PopupWindow popWC;// 是否客服窗口
	private PopupWindow popCk;// 是否更新窗口
	private String version;

	public SettingActivity() {
		activity = this;
		R_layout_id = R.layout.activity_setting;
		request_login = false;
	}

	@Override
	protected void initData() {
		ServicePhone();
		// 先取版本号，检查更新时要带上
		try {
			// A failure here is only logged, which leaves version null for the appversion
			// parameter.
			getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkUpdate();
	}

	@OnClick(R.id.bar_back)
	private void barBack(View v) {
		finish();
	}

	@OnClick(R.id.introduce)
	public void introduceOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), IntroduceActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.userrules)
	public void userrulesOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), UserRulesActivity.class);
		startActivity(intent);
	}

	// 拨打客服电话
	@OnClick(R.id.hotline)
	public void hotlineOnClick(View v) {
		// Built once and then reused; ServicePhone sets popWC to null after it loads a number, so
		// the next click rebuilds the popup with the new hotline.
		if (popWC == null) {
			initPopWSureCall(hotline);
		}
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.opbook)
	public void opbookOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), OpBookActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.checkupdate)
	public void checkupdateOnClick(View v) {
		if (popCk == null) {
			initPopWCheckupdate();
		}
		popCk.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.feedback)
	public void feedbackOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), FeedBackActivity.class);
		startActivity(intent);
	}

	// 初始化是否拨打电话窗口
	private void initPopWSureCall(final String phoneStr) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_check_update, null);
		popWC = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A background together with focusability lets the popup take key input and be closed with
		// Back.
		popWC.setBackgroundDrawable(new BitmapDrawable());
		popWC.setFocusable(true);

		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText("您确定要客服电话？\n" + phoneStr);
		// The layout's update button is relabeled here to serve as the confirm button for the call
		// prompt.
		TextView sureBtn = (TextView) v.findViewById(R.id.update);
		sureBtn.setText("确定");
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				is_not_need_to_lock = true;
				popWC.dismiss();
				Tools.callPhone(activity, phoneStr);
			}
		});

		TextView cancle = (TextView) v.findViewById(R.id.cancle);
		cancle.setText("取消");
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWC.dismiss();
			}
		});
	}

	private void initPopWCheckupdate() {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_check_update, null);
		popCk = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popCk.setBackgroundDrawable(new BitmapDrawable());
		popCk.setFocusable(true);

		TextView text = (TextView) v.findViewById(R.id.text);

		// The text is fixed when the popup is built, so it reflects isUpdate at that moment; a
		// later status-1 reply discards popCk so that it gets rebuilt.
		if (!isUpdate) {
			text.setText("已是最新版本，不需要更新。");
		} else {
			text.setText("检测到更新，您是否需要更新？");
		}
		TextView sureBtn = (TextView) v.findViewById(R.id.update);
		sureBtn.setText("确定");
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popCk.dismiss();
				// Only when an update was reported is urlupdate handed to whatever app handles
				// ACTION_VIEW for that URI; otherwise confirming just closes the popup.
				if (isUpdate) {
					Uri uri = Uri.parse(urlupdate);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

		TextView cancle = (TextView) v.findViewById(R.id.cancle);
		cancle.setText("取消");
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popCk.dismiss();
			}
		});
	}

	public void ServicePhone() {

		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "ServicePhone");
		// type 2 asks for the service number; checkUpdate sends the same op with type 1.
		params.add("type", "2");
		System.out.println("--ServicePhone-->" + params);
		asyncHttpClient.get(AppConfig.WEBURL, params,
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
							System.out.println("resultText--->" + resultText);
							int status = Integer.parseInt(jsonObject
									.getString("status"));
							switch (status) {
							case 0:// 请求成功
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// On status 0 the "result" field is the phone number itself.
								hotline = jsonObject.getString("result");
								// A popup that was already built holds the old number both in its
								// text and in its click handler, because phoneStr is captured when
								// the popup is created.
								if (popWC != null) {// 拨号窗口按新号码重建
									popWC.dismiss();
									popWC = null;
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

	// 获取版本号
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// Kept in the field so that checkUpdate can send it as appversion.
		version = packInfo.versionName;
		System.out.println("-version--->" + version);
		return version;
	}

	public void checkUpdate() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "ServicePhone");
		params.add("type", "1");
		// Status 0 and status 1 both return a URL in "result"; only status 1 sets isUpdate.
		params.add("appversion", version);
		System.out.println("--ServicePhone-->" + params);
		asyncHttpClient.get(AppConfig.WEBURL, params,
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
							System.out.println("resultText--->" + resultText);
							int status = Integer.parseInt(jsonObject
									.getString("status"));
							switch (status) {
							// No rebuild is needed here: isUpdate starts false, so a popup built
							// before this reply already shows the up-to-date text.
							case 0:// 不需要更新
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								urlupdate = jsonObject.getString("result");
								isUpdate = false;
								break;
							case 1:// 需要更新
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								urlupdate = jsonObject.getString("result");
								isUpdate = true;
								if (popCk != null) {// 更新窗口按结果重建
									popCk.dismiss();
									popCk = null;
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

}
