/*
 * Shows the fee breakdown for one nursing order, lets the user confirm the charge, and offers
 * payment popups that show a QR image. initData takes the order id from the intent and the stored
 * user id, then starts two independent GET requests. One loads the cost data and fills the text
 * views and item rows. The other fetches a logo URL into PayLogo. The confirm button opens a
 * yes/no popup, and its yes button sends the charge confirmation; on success the screen moves to
 * NursingConfirmFeeActivity. Popups are built on first use and kept in fields for reuse, and popWC
 * is dropped whenever a new logo arrives so that its next build uses the new address.
 */
package com.alvatix.susannursing.nursing;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.NursingCost;
import com.alvatix.susannursing.bean.Nursingfeelist;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.util.MyImageLoader;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 护理  收费明细确认Activity
 */
public class NursingChargeActivity extends BaseActivity {
	@ViewInject(R.id.distancefee)
	TextView distancefee;
	@ViewInject(R.id.timefee)
	TextView timefee;
	@ViewInject(R.id.nursinglist)
	LinearLayout nursinglist;
	@ViewInject(R.id.layout)
	LinearLayout layout;
	@ViewInject(R.id.totalfee)
	private TextView totalfee;
	@ViewInject(R.id.totalnursingfee)
	private TextView totalnursingfee;
	@ViewInject(R.id.totalservicefee)
	private TextView totalservicefee;
	@ViewInject(R.id.curefee)
	private TextView curefee;
	/**
	 * Read from shared preferences with "-1" as the default when nothing is stored; sent with both
	 * order requests.
	 */
	private String userid;
	/**
	 * Stays null until the cost request returns status 0 and Gson parses the result.
	 */
	private NursingCost nursingCost;
	/**
	 * Yes/no confirmation popup, built on the first confirm click and reused after that.
	 */
	private PopupWindow popw;
	/**
	 * Payment chooser popup, assigned only inside showpopw.
	 */
	PopupWindow popWindow1;
	/**
	 * popWC holds the Alipay QR popup and popWZ the WeChat one; each is created lazily, and
	 * GetPayLogo sets popWC back to null.
	 */
	private PopupWindow popWC, popWZ;
	String[]list1={"支付宝","微信"};
	LinearLayout zhifubao, weixin;
	/**
	 * Image address loaded into the Alipay QR view when popWC is built; GetPayLogo replaces it.
	 */
	String PayLogo = "";
	LinearLayout layout1;
	ListView listview;
	/**
	 * Order id from the launching intent, sent with both order requests and passed on to the next
	 * screen.
	 */
	private String orderid;

	/**
	 * Sets the base class fields this screen uses: the activity reference used for inflating views
	 * and showing toasts, the layout to display, and request_login as true.
	 */
	public NursingChargeActivity() {
		activity = this;
		R_layout_id = R.layout.activity_nursing_charge;
		request_login = true;
	}

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.back_field)
	private void backOnClick(View view) {
		finish();
	}

	/**
	 * 查看二维码
	 * @param view
	 */
	@OnClick(R.id.erweimatext)
	private void erweimaOnClick(View view) {
		// Builds the Alipay popup only if it does not exist yet, including after GetPayLogo has
		// discarded an older one.
		if (popWC == null)
			initPopZFBPay();
		popWC.showAtLocation(view, Gravity.CENTER, 0, 0);

	}


	/**
	 * Builds a chooser with Alipay and WeChat rows; each row closes the chooser and then opens its
	 * own QR popup, creating it first when needed.
	 */
	private void showpopw() {


		View contentView = LayoutInflater.from(this).inflate(
				R.layout.home_search_popuwind, null);//弹框
		popWindow1 = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);//创建PopupWindow对象，指定宽高
		popWindow1.setFocusable(true);// 点击空白处时，隐藏掉pop窗口
		popWindow1.setOutsideTouchable(true);//点击外部自动消失
		popWindow1.setBackgroundDrawable(new BitmapDrawable());// 设置背景，使点击pop窗口以外的区域消失

		layout1 = (LinearLayout) contentView.findViewById(R.id.layout1);
		zhifubao = (LinearLayout) contentView.findViewById(R.id.zhifubao);
		weixin = (LinearLayout) contentView.findViewById(R.id.weixin);
		zhifubao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the chooser first so that only the QR popup is left on screen.
				popWindow1.dismiss();
				if (popWC == null)
					initPopZFBPay();
				popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow1.dismiss();
				if (popWZ == null)
					initPopWPay();
				popWZ.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * 确认按钮
	 * @param view
	 */
	@OnClick(R.id.queren)
	private void nextBtnOnClick(View view) {
		// The confirmation popup is created once, and later clicks show the same instance again.
		if (popw == null)
			showPayPopw();
		popw.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	/**
	 * 支付宝支付
	 */
	private void initPopZFBPay() {
		// PayLogo is read while this popup is built, so the image reflects the address at that
		// moment; this is why GetPayLogo clears popWC when a new logo arrives.
		View v =LayoutInflater.from(activity).inflate(R.layout.popw_pay_erweima, null);
		popWC=new PopupWindow(v, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popWC.setBackgroundDrawable(new BitmapDrawable());
		popWC.setFocusable(true);
		TextView text = (TextView) v.findViewById(R.id.text);
		ImageView qrImage = (ImageView)v.findViewById( R.id.erweima2);
		// Sets up the shared ImageLoader with the app configuration each time this popup is built,
		// then loads PayLogo into the QR view.
		ImageLoader.getInstance().init(MyImageLoader.getConfig(getApplicationContext()));
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(PayLogo,qrImage,MyImageLoader.getOption());

		text.setText("支付宝支付");

		// Both buttons only close the popup; no request is sent from here.
		TextView update=(TextView) v.findViewById(R.id.update);
		update.setText("确定");
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWC.dismiss();
			}
		});


		TextView cancle=(TextView) v.findViewById(R.id.cancle);
		cancle.setText("取消");
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWC.dismiss();
			}
		});

	}
	/**
	 * 微信支付
	 */
	private void initPopWPay() {
		// Uses the same layout and button behaviour as the Alipay popup, with the WeChat title.
		View v =LayoutInflater.from(activity).inflate(R.layout.popw_pay_erweima, null);
		popWZ=new PopupWindow(v, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popWZ.setBackgroundDrawable(new BitmapDrawable());
		popWZ.setFocusable(true);
		TextView text = (TextView) v.findViewById(R.id.text);
		ImageView qrImage = (ImageView)v.findViewById( R.id.erweima2);
		text.setText("微信支付");

		TextView update=(TextView) v.findViewById(R.id.update);
		update.setText("确定");
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWZ.dismiss();
			}
		});
		TextView cancle=(TextView) v.findViewById(R.id.cancle);
		cancle.setText("取消");
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWZ.dismiss();
			}
		});

	}

	@Override
	protected void initData() {
		Bundle b = getIntent().getExtras();
		orderid = b.getString("orderid");
		userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		// The two requests run at the same time and share loadingDialog, so whichever response
		// comes back first closes it.
		initCharge();
		GetPayLogo();
	}

	/**
	 * 获取收费详情
	 */
	private void initCharge() {
		// Every branch of the handlers below closes this dialog again, whether the request
		// succeeds, fails or returns bad JSON.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "NursingGetCost");
		params.add("userid", userid);
		params.add("orderid", orderid);
		System.out.println("-NursingGetCost--->" + params);
		client.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The response body is decoded with the platform default charset.
						String resultText = new String(responseBody);

						try {
							JSONObject jsonMessage = new JSONObject(resultText);
							int status = jsonMessage.getInt("status");
							// Only status 0 updates the screen; any other status just closes the
							// dialog without a message.
							switch (status) {
							case 0:
								String result = jsonMessage.getString("result");
								System.out.println("--NursingGetCost--->"
										+ result);
								Gson gson = new Gson();

								// The TypeToken supplies the target type that Gson needs to build
								// a NursingCost from the result string.
								Type type = new TypeToken<NursingCost>() {
								}.getType();
								nursingCost = gson.fromJson(result, type);
								// Adds one item_drug_fee row per fee entry to nursinglist without
								// clearing it first. The number line reads total(price x number);
								// for example, a total of 30, a price of 10 and a number of 3 give
								// "30(10 x 3)".
								if(nursingCost.getNursinglist().size() >0){
									for(Nursingfeelist nursingfeelist: nursingCost.getNursinglist()){
										View view = LayoutInflater.from(activity).inflate(R.layout.item_drug_fee, null);
										HoldView holdView = new HoldView();
										holdView.textname = (TextView) view.findViewById(R.id.name);
										holdView.textnum = (TextView) view.findViewById(R.id.number);
										holdView.dosage = (TextView) view.findViewById(R.id.dosage);
										holdView.usage = (TextView) view.findViewById(R.id.usage);
										holdView.textname.setText(nursingfeelist.getName());
										holdView.textnum.setText(nursingfeelist.getTotalprice()+"("+nursingfeelist.getPrice()+" x "+nursingfeelist.getNumber()+")");
										// The shared row layout also has dosage and usage fields,
										// which stay hidden for nursing items.
										holdView.dosage.setVisibility(View.GONE);
										holdView.usage.setVisibility(View.GONE);
										nursinglist.addView(view);
									}

								}
								// Each service line shows the fee value followed directly by the
								// distance or time value from the servicefee object.
								distancefee.setText(nursingCost
										.getServicefee().getDistancefee()
										+ nursingCost.getServicefee()
										.getDistance());
								timefee.setText(nursingCost.getServicefee()
										.getServicetimefee()
										+ nursingCost.getServicefee()
										.getServicetime());
								totalfee.setText(nursingCost.getTotalfee());
								totalservicefee.setText(nursingCost.getTotalservicefee());
								totalnursingfee.setText(nursingCost
										.getTotalnursingfee());
								curefee.setText(nursingCost.getCurefee());
								break;
							default:
								break;
							}
							// Runs after the switch, so the dialog closes for both the success
							// status and any other status.
							if (loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss();

						} catch (JSONException e) {
							if (loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						// Network or HTTP failure: the dialog closes and a generic busy message is
						// shown.
						Toast.makeText(activity, "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * 确认收费的提示
	 */
	private void showPayPopw(){
		View view = LayoutInflater.from(activity).inflate(
				R.layout.popw_yes_no, null);
		popw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText("是否要确认收费?");
		TextView no = (TextView) view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popw != null && popw.isShowing())
					popw.dismiss();
			}
		});
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the charge request and closes the confirmation popup at once, without
				// waiting for the response.
				nextStep();
				if (popw != null && popw.isShowing())
					popw.dismiss();
			}



		});

	}
	/**
	 * 确认收费
	 */
	private void nextStep() {
		loadingDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sends the same userid and orderid pair as the cost request, with a different op value.
		params.add("op", "NursingAffirmCharge");
		params.add("userid", userid);
		params.add("orderid", orderid);

		client.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String str = new String(bytes);
						try {
							JSONObject jsonMessage = new JSONObject(str);
							int status = jsonMessage.getInt("status");
							switch (status) {

							// On status 0 the app shows a toast and opens the confirmation screen
							// with the same orderid. It then finishes this activity, so going back
							// does not return to this screen.
							case 0:
								Toast.makeText(getApplicationContext(), "护理单收费成功!",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), NursingConfirmFeeActivity.class);
								Bundle b = new Bundle();
								b.putString("orderid", orderid);
								intent.putExtras(b);
								startActivity(intent);
								finish();
								break;

							default:
								// For any other status, the server's result text is shown to the
								// user.
								Toast.makeText(getApplicationContext(),
										jsonMessage.getString("result"),
										Toast.LENGTH_SHORT).show();
								break;
							}
							if (loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes,
							Throwable throwable) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Queries AppConfig.ERURL, a different base address from the order requests, with only the op
	 * parameter and no user or order id.
	 */
	private void GetPayLogo() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetPayLogo");

		System.out.println("--params--" + AppConfig.ERURL+"?"+params);

		asyncHttpClient.get(AppConfig.ERURL,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.time_out), Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {
						String resultText = new String(arg2);
						try {
							JSONObject jsonMessage = new JSONObject(resultText);
							// Here the status is read as a string and parsed to an int, while the
							// other handlers read it with getInt.
							int status = Integer.parseInt(jsonMessage
									.getString("status"));
							switch (status) {
							case 0:
								// The result field is itself a JSON string, and it is parsed again
								// to reach the "logo" value.
								JSONObject jObject= new JSONObject(jsonMessage.getString("result"));
								PayLogo  = jObject.getString("logo");
								if (popWC != null) {// 二维码窗口按新地址重建
									popWC.dismiss();
									popWC = null;
								}
								System.out.println("--logo--"+PayLogo);
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}

								break;
							// For a non-zero status, the server's result text is shown and the
							// dialog is closed.
							default:
								Toast.makeText(
										getApplicationContext(),
										jsonMessage.getString("result"), Toast.LENGTH_SHORT)
										.show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


	/**
	 * Holds the four views of a single fee row while the row is filled in; each instance is used
	 * only within its loop pass.
	 */
	class HoldView {
		TextView textname;
		TextView textnum;
		TextView dosage;
		TextView usage;
	}
}
