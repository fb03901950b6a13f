/*
 * Shows the charge breakdown for one assay order and lets the user confirm the charge. On start it
 * sends two GET requests: one for the cost breakdown, which is drawn as fee rows and totals, and
 * one for the payment QR image address, which is stored in PayLogo. The confirm popup sends the
 * charge request, and on status 0 it opens AssayBeginActivity for the same order. The userid and
 * orderid set in initData feed both order requests. The payment popups are built on first use and
 * then reused, and the Alipay one is dropped whenever a new QR address arrives.
 */
package com.alvatix.susannursing.assay;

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
import com.alvatix.susannursing.adapter.SearchTypeAdapter;
import com.alvatix.susannursing.bean.AssayCost;
import com.alvatix.susannursing.bean.Assayprojectfeelist;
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

/**
 * 
 *<br/>类描述:检查化验单-待执行-未开始-检查化验费用
 *
 */
public class AssayChargeActivity extends BaseActivity {
 
	/**
	 * Filled in initCharge from the service fee's distance fee and distance, joined with no
	 * separator.
	 */
	@ViewInject(R.id.distancefee)
	TextView distancefee;
	/**
	 * Filled in initCharge from the service time fee and service time, joined the same way.
	 */
	@ViewInject(R.id.timefee)
	TextView timefee;
	@ViewInject(R.id.layout)
	LinearLayout layout;
	ListView listview; 
	@ViewInject(R.id.totalnursingfee)
	private TextView totalnursingfee;//护理项目费用
	@ViewInject(R.id.totalservicefee)
	private TextView totalservicefee;//服务费
	@ViewInject(R.id.curefee)
	private TextView curefee;//护理费
	@ViewInject(R.id.totalfee)
	private TextView totalfee;//合计
	/**
	 * Container for the fee item rows. Each successful initCharge appends one row per item and
	 * never clears it.
	 */
	@ViewInject(R.id.nursinglist)
	LinearLayout nursinglist;
	/**
	 * Read from shared preferences in initData, with "-1" when nothing is stored. It is sent with
	 * both order requests.
	 */
	private String userid;
	/**
	 * Comes from the launching Intent's extras, and is passed on to AssayBeginActivity after a
	 * successful charge.
	 */
	private String orderid; 
	/**
	 * The confirm-charge popup, built on the first next-button click and reused after that.
	 */
	private PopupWindow popw;
	/**
	 * Stays null until a CheckAssayGetCost response with status 0 has been parsed.
	 */
	private AssayCost assayCost;
	SearchTypeAdapter typeAdapter;
	LinearLayout layout1;
	LinearLayout zhifubao;
	LinearLayout weixin;
	/**
	 * The payment-method chooser, replaced with a new instance each time the window gains focus.
	 */
	PopupWindow popWindow1;
	String [] list1={"支付宝","微信"};
	/**
	 * The Alipay QR popup. It is built lazily and reset to null when GetPayLogo delivers a new
	 * address.
	 */
	private PopupWindow popWC;
	/**
	 * The WeChat popup, built on first use and then kept.
	 */
	private PopupWindow popWZ;
	/**
	 * The QR image address. It stays empty until GetPayLogo succeeds, and initPopZFBPay reads it
	 * only when building popWC.
	 */
	String PayLogo = "";
	
	@Override
	protected void initData() { 
		// The activity must be started with extras. Without them getExtras() returns null and this
		// line throws.
		orderid = getIntent().getExtras().getString("orderid");
		
		userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		// Both requests start at once and share loadingDialog, so whichever finishes first
		// dismisses it while the other may still be pending.
		initCharge();
		GetPayLogo();
	}
	/**
	 * Sets inherited fields before the activity is created: the login flag, the activity reference
	 * and the layout resource id.
	 */
	public AssayChargeActivity() { 
		request_login=true;
		activity = AssayChargeActivity.this;
		R_layout_id = R.layout.activity_assay_charge;
	}
	@OnClick(R.id.rl_back)
	private void backOnClick(View v)
	{
		this.finish();
	}
	
	@OnClick(R.id.erweima2)
	private void erweimaOnClick(View v)
	{
		// Builds the popup only once. Later clicks reuse it unless GetPayLogo has cleared it.
		if(popWC == null)
			initPopZFBPay();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	/**
	 * Focus returns after any popup or dialog closes, so this runs many times and builds a fresh
	 * chooser on each gain.
	 */
	public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// 显示popuwindow
			showpopw();
		}
	}
	/**
	 * Inflates the chooser and wires its two entries. Each entry dismisses the chooser first and
	 * then shows its own payment popup, building it if needed.
	 */
	private void showpopw() { 
		View view = LayoutInflater.from(this).inflate(
				R.layout.home_search_popuwind, null);
		popWindow1 = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popWindow1.setFocusable(true);
		popWindow1.setOutsideTouchable(true);
		// The background drawable is set together with outside-touchable, so taps outside the
		// popup close it.
		popWindow1.setBackgroundDrawable(new BitmapDrawable());
		layout1 = (LinearLayout) view.findViewById(R.id.layout1);
		zhifubao = (LinearLayout) view.findViewById(R.id.zhifubao);
		weixin = (LinearLayout) view.findViewById(R.id.weixin);
		zhifubao.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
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
	 * Builds a full-screen focusable popup that loads the PayLogo image. Its confirm and cancel
	 * buttons both just dismiss it.
	 */
	private void initPopZFBPay() { 
		View v=LayoutInflater.from(activity).inflate(R.layout.popw_pay_erweima,null );
		popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popWC.setBackgroundDrawable(new BitmapDrawable());
		popWC.setFocusable(true);
		TextView text=(TextView) v.findViewById(R.id.text);
		ImageView erweima=(ImageView) v.findViewById(R.id.erweima2);
		//加载二维码
		ImageLoader.getInstance().init(MyImageLoader.getConfig(getApplicationContext()));
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The address is read once, here. A popup built before GetPayLogo returns keeps showing
		// the old or empty address until it is rebuilt.
		imageLoader.displayImage(PayLogo, erweima, MyImageLoader.getOption());
		text.setText("支付宝支付");
		TextView sureBtn=(TextView) v.findViewById(R.id.update);
		sureBtn.setText("确定");
		sureBtn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				popWC.dismiss();
			}
		});
		TextView cancle = (TextView) v.findViewById(R.id.cancle);
		cancle.setText("取消"); 
		cancle.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				popWC.dismiss();
			}
		});
	}
	
	/**
	 * Uses the same layout as the Alipay popup with a WeChat label. Both buttons only dismiss it.
	 */
	private void initPopWPay() { 
			View v=LayoutInflater.from(activity).inflate(R.layout.popw_pay_erweima,null );
			popWZ = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popWZ.setBackgroundDrawable(new BitmapDrawable());
			popWZ.setFocusable(true);
			TextView text=(TextView) v.findViewById(R.id.text);
			ImageView erweima=(ImageView) v.findViewById(R.id.erweima2);
			text.setText("微信支付");
			TextView sureBtn=(TextView) v.findViewById(R.id.update);
			sureBtn.setText("确定");
			sureBtn.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) { 
					popWZ.dismiss();
				}
			});
			TextView cancle = (TextView) v.findViewById(R.id.cancle);
			cancle.setText("取消"); 
			cancle.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) { 
					popWZ.dismiss();
				}
			});
		}
	@OnClick(R.id.nextBtn)
	private void nextBtnOnClick(View v)
	{
		// The popup is built once, and its yes and no listeners keep working on later shows.
		if(popw==null)
		{
			showPayPopw();
		}
		popw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	/**
	 * Holds the four text views of one fee row. A new one is made per row and is not kept.
	 */
	class HoldView
	{
		TextView textname;
		TextView textnum;
		TextView dosage;
		TextView usage;
	}
	//初始化结算界面数据
	private void initCharge()
	{
		loadingDialog.show(); 
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAssayGetCost");
		params.add("userid", userid);
		params.add("orderid", orderid);
		System.out.println("-CheckAssayGetCost--->" + params);
		client.get(AppConfig.URL, params, new  AsyncHttpResponseHandler(){ 
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) { 
				String resultText = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
							String result = jsonObject.getString("result");
							System.out.println("--CheckAssayGetCost--->" + result);
							Gson gson = new Gson();
							// The anonymous TypeToken subclass captures AssayCost as the target
							// type for Gson.
							Type type = new TypeToken<AssayCost>() {
							}.getType();
							assayCost = gson.fromJson(result, type);
							if (assayCost.getAssayprojectfeelist().size() > 0) {
								for (Assayprojectfeelist assayprojectfeelist : assayCost.getAssayprojectfeelist()) {
									View view = LayoutInflater.from(activity).inflate(R.layout.item_drug_fee, null);
									HoldView holdView = new HoldView();
									holdView.textname = (TextView) view.findViewById(R.id.name);
									holdView.textnum = (TextView) view.findViewById(R.id.number);
									holdView.dosage = (TextView) view.findViewById(R.id.dosage);
									holdView.usage = (TextView) view.findViewById(R.id.usage);
									holdView.textname.setText(assayprojectfeelist.getName());
									// Row text is total, then unit price times quantity. For
									// example a total of 30, price 10 and number 3 shows "30(10 x
									// 3)".
									holdView.textnum.setText(assayprojectfeelist.getTotalprice()+"("+assayprojectfeelist.getPrice()+" x "+assayprojectfeelist.getNumber()+")");
									// The row layout also has dosage and usage fields that assay
									// items don't fill, so they are hidden.
									holdView.dosage.setVisibility(View.GONE);
									holdView.usage.setVisibility(View.GONE);
									nursinglist.addView(view);
								}
							}
							distancefee.setText(assayCost.getServicefee().getDistancefee()
									+ assayCost.getServicefee().getDistance());
							timefee.setText(assayCost.getServicefee().getServicetimefee()
									+ assayCost.getServicefee().getServicetime());
							totalfee.setText(assayCost.getTotalfee());
							totalservicefee.setText(assayCost.getTotalservicefee());
							totalnursingfee.setText(assayCost.getTotalassayprojectfee());	
							curefee.setText(assayCost.getCurefee());
						break;
					// Any non-zero status leaves the screen unchanged and shows no message; only
					// the dialog is closed.
					default:
							
						break;
					}
					// The dialog is dismissed on every path, including parse errors and failures,
					// so the screen does not stay blocked.
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
				} catch (JSONException e) { 
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) { 
				if (loadingDialog != null && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
				// A network or HTTP failure shows a busy-server toast and leaves the fee fields
				// empty.
				Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Builds the full-screen confirm popup. "No" only dismisses it, and "yes" sends the charge.
	 */
	private void showPayPopw()
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		popw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText("是否要确认收费?");
		TextView no = (TextView) view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (popw != null && popw.isShowing())
				{
					popw.dismiss();
				}
			}
		});
		yes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// nextStep is asynchronous, so the popup closes right away while the request is
				// still running.
				nextStep();
				if (popw != null && popw.isShowing())
				{
					popw.dismiss();
				} 
			}
		});
	}
	/**
	 * 收费，进入执行界面
	 */
	private void nextStep()
	{
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAssayAffirmCharge");
		params.add("userid", userid);
		params.add("orderid", orderid); 
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler(){ 
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) { 
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
							Toast.makeText(getApplicationContext(), "检查化验单收费成功!", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), AssayBeginActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderid", orderid);
							intent.putExtras(bundle);
							// The next screen gets the same orderid in its extras.
							startActivity(intent);
							// Finishing here keeps back navigation from returning to this charge
							// screen once the charge is done.
							finish();
						break;

					default:
							// On a non-zero status the user stays on this screen and can confirm
							// again.
							Toast.makeText(getApplicationContext(), "检查化验单收费失败!", Toast.LENGTH_SHORT).show();
						break;
					}
					
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
				} catch (JSONException e) { 
					e.printStackTrace(); 
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) { 
				if (loadingDialog != null && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	//得到支付二维码
		private void GetPayLogo(){
			loadingDialog.show();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("op", "GetPayLogo");
			System.out.println("--params--"+AppConfig.ERURL+"?"+params);
			asyncHttpClient.get(AppConfig.ERURL, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String resultText=new String(arg2);
					try {
						JSONObject jsonObject = new JSONObject(resultText);
						// Here status is read as a string and converted, unlike the other two
						// requests, which read it as an int.
						int status = Integer.parseInt(jsonObject.getString("status"));
						switch (status) {
						case 0:
								// The result field holds a JSON string, so it is parsed a second
								// time to reach logo.
								JSONObject jObject = new JSONObject(jsonObject.getString("result"));
								PayLogo = jObject.getString("logo");
								if (popWC != null) {// 二维码窗口按新地址重建
									// The old popup's image was bound to the previous address at
									// build time, so the popup is dropped and the next Alipay open
									// calls initPopZFBPay again.
									popWC.dismiss();
									popWC = null;
								}
								System.out.println("--logo--"+PayLogo);
								if(loadingDialog.isShowing()){
									loadingDialog.dismiss();
								}
								break;
						default:
								// On a non-zero status the server's result text is shown to the
								// user as the message.
								Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
								if(loadingDialog.isShowing()){
									loadingDialog.dismiss();
								}
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}
				}

			});
		}
	
}
