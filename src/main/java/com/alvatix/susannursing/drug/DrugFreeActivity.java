/*
 * Shows the fee breakdown of one prescription order and lets the nurse confirm the charge.
 * initData reads the order id from the launching intent and the user id from preferences, then
 * starts two independent requests. PrescriptionGetCost fills the nursing and medicine row lists
 * and the summary fee texts. GetPayLogo stores the payment QR image address in PayLogo, which the
 * Alipay QR popup loads when it is built. The next button opens a yes/no popup whose yes branch
 * calls PrescriptionAffirmCharge; on status 0 it opens DrugConfirmFreeActivity for the same order
 * and finishes. Both startup requests show the shared loadingDialog, and whichever response
 * arrives first dismisses it.
 */
package com.alvatix.susannursing.drug;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.alvatix.susannursing.bean.MedicineFeeList;
import com.alvatix.susannursing.bean.NurseFeeList;
import com.alvatix.susannursing.bean.PrescriptionGetCost;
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
 * 处方单详情/收费界面
 *
 */
public class DrugFreeActivity extends BaseActivity {

	//	timefee  TextView   服务时长&计费
	//	distancefee TextView        路程&计费
	//	nursingfee  TextView           护理费用小计&费用
	//	drugfee TextView           药品费用小计&费用
	//	curefee TextView           治疗费小计&费用
	//	totalservicefee TextView           服务费总计&费用
	//	totalfee TextView           合计费用
	@ViewInject(R.id.distancefee)
	TextView distancefee;
	/**
	 * Fields marked with ViewInject are filled with the view of the given id by the xUtils
	 * injection in the base class, so they are usable from initData onward.
	 */
	@ViewInject(R.id.timefee)
	TextView timefee;
	@ViewInject(R.id.nursingfee)
	private TextView nursingfee;
	@ViewInject(R.id.drugfee)
	private TextView drugfee;
	@ViewInject(R.id.curefee)
	private TextView curefee;
	@ViewInject(R.id.totalservicefee)
	private TextView totalservicefee;
	@ViewInject(R.id.totalfee)
	private TextView totalfee;

	/**
	 * Row containers: initCharge appends one inflated item_drug_fee row per nursing or medicine
	 * fee item, in the order the server lists them.
	 */
	@ViewInject(R.id.nursinglist)
	LinearLayout nursinglist;
	@ViewInject(R.id.druglist)
	LinearLayout druglist;
	/**
	 * popWindow1 is the payment method chooser; popWC and popWZ are the Alipay and WeChat QR
	 * popups, built lazily on first use and then reused until GetPayLogo drops popWC.
	 */
	PopupWindow popWindow1,popWC,popWZ;
	LinearLayout layout1;
	ListView listview;
	LinearLayout zhifubao,weixin;
	String[] list1 = { "支付宝", "微信"};
	@ViewInject(R.id.layout)
	LinearLayout layout;
	private PopupWindow popw;
	private PrescriptionGetCost getCost;
	private String orderid;
	private String userid;
	/**
	 * Runs before any lifecycle callback, so the base class already has this activity and its
	 * layout id when it sets up the screen.
	 */
	public DrugFreeActivity() {
		activity = this;
		R_layout_id = R.layout.activity_drug_free;
	}

	@OnClick(R.id.backbtn)
	private void backOnClick(View v) {
		finish();
	}
	@OnClick(R.id.erweimabtn)
	private void erweimaOnClick(View v) {
		// The QR button skips the chooser and goes straight to the Alipay popup, building it on
		// first use or after GetPayLogo has dropped it.
		if(popWC == null){
			initPopZFBPay();
		}
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}




	/**
	 * Builds the method chooser; each option first dismisses the chooser, then shows its own QR
	 * popup, building it if needed.
	 */
	private void showpopw() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.home_search_popuwind, null);
		popWindow1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A focusable popup takes key events, so the back key can close it as well as an outside
		// touch.
		popWindow1.setFocusable(true);

		popWindow1.setOutsideTouchable(true);
		// 这里如果不设置background,popwindow弹出后,点击外界,不会消失
		popWindow1.setBackgroundDrawable(new BitmapDrawable());

		layout1 = (LinearLayout) view.findViewById(R.id.layout1);
		zhifubao = (LinearLayout)view.findViewById(R.id.zhifubao);
		weixin = (LinearLayout)view.findViewById(R.id.weixin);
		zhifubao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow1.dismiss();
				if(popWC == null){

					initPopZFBPay();
				}
				popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow1.dismiss();
				if(popWZ == null){

					initPopWPay();
				}
				popWZ.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});


	}
	/**
	 * Address of the QR image; empty until GetPayLogo succeeds, so a popup built before then is
	 * given an empty address.
	 */
	String PayLogo = "";
	private void initPopZFBPay() {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_pay_erweima, null);
		// Full-screen popup; its two buttons only dismiss it and start no payment call.
		popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWC.setBackgroundDrawable(new BitmapDrawable());
		popWC.setFocusable(true);
		TextView text = (TextView) v.findViewById(R.id.text);
		ImageView qrImage = (ImageView) v.findViewById(R.id.erweima2);
		// Configures the shared image loader before each display, since this popup can be the
		// first place the loader is used.
		ImageLoader.getInstance().init(
				MyImageLoader.getConfig(getApplicationContext()));
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(PayLogo, qrImage,
				MyImageLoader.getOption());
		text.setText("支付宝支付");
		TextView sureBtn = (TextView) v.findViewById(R.id.update);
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
	 * Same layout and buttons as the Alipay popup, with only the title changed and no image
	 * requested for the QR view.
	 */
	private void initPopWPay() {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_pay_erweima, null);
		popWZ = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWZ.setBackgroundDrawable(new BitmapDrawable());
		popWZ.setFocusable(true);
		TextView text = (TextView) v.findViewById(R.id.text);
		ImageView qrImage = (ImageView) v.findViewById(R.id.erweima2);

		text.setText("微信支付");
		TextView sureBtn = (TextView) v.findViewById(R.id.update);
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
	@OnClick(R.id.nextbtn)
	private void nextBtnOnClick(View v){
		showPayPopw();
	}


	@Override
	protected void initData() {
		// The launching intent must carry extras holding orderid; getExtras() returns null
		// otherwise and this line throws.
		orderid = getIntent().getExtras().getString("orderid");
		// Falls back to "-1" when no user id has been saved; the request still goes out with that
		// value.
		userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		// Both calls are asynchronous and independent, so the cost and logo responses may arrive
		// in either order.
		initCharge();
		GetPayLogo();
	}

	private void initCharge(){

		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.add("op", "PrescriptionGetCost");
		params.add("userid",userid);
		params.add("orderid", orderid);
		System.out.println("-PrescriptionGetCost--->"+params);
		client.get(AppConfig.URL,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decodes the body with the platform default charset before parsing it as
						// JSON.
						String resultText = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(resultText);
							int status = jsonObject.getInt("status");
							// Only status 0 fills the screen; any other status leaves the views
							// empty and shows no message, though the dialog is still closed below.
							switch (status) {
								case 0:
									String result = jsonObject.getString("result");
									System.out.println("--PrescriptionGetCost--->"+result);
									Gson gson = new Gson();
									Type type = new TypeToken<PrescriptionGetCost>() {
									}.getType();
									getCost = gson.fromJson(result, type);
									//护理费用明细
									if (getCost.getNursefeelist().size()>0) {
										for (NurseFeeList nursingfeelist:getCost.getNursefeelist()) {
											View view = LayoutInflater.from(activity).inflate(R.layout.item_drug_fee,
													null);
											HoldView holdView = new HoldView();
											holdView.textname = (TextView) view.findViewById(R.id.name);
											holdView.textnum = (TextView) view.findViewById(R.id.number);
											holdView.dosage =(TextView) view.findViewById(R.id.dosage);
											holdView.usage =(TextView) view.findViewById(R.id.usage);
											holdView.textname.setText(nursingfeelist.getName());
											holdView.textnum.setText(nursingfeelist.getTotalprice()
													+"("+nursingfeelist.getPrice()+" × "+nursingfeelist.getNumber()+")");
											// Nursing items have no group data, so their second
											// and third lines are always hidden.
											holdView.dosage.setVisibility(View.GONE);
											holdView.usage.setVisibility(View.GONE);
											nursinglist.addView(view);
										}
									}
									if (getCost.getMedicinefeelist().size()>0) {
										for (MedicineFeeList medicinefeelist:getCost.getMedicinefeelist()) {
											View view = LayoutInflater.from(activity).inflate(R.layout.item_drug_fee,
													null);
											HoldView holdView = new HoldView();
											holdView.textname = (TextView) view.findViewById(R.id.name);
											holdView.textnum = (TextView) view.findViewById(R.id.number);
											holdView.dosage =(TextView) view.findViewById(R.id.dosage);
											holdView.usage =(TextView) view.findViewById(R.id.usage);
											holdView.textname.setText(medicinefeelist.getName());
											holdView.textnum.setText(medicinefeelist.getMedicinetotalprice()
													+"("+medicinefeelist.getMedicineprice()+" × "+medicinefeelist.getNumber()+")");
											// An empty group medicine name hides the group lines;
											// otherwise they show the group name and its
											// total(price × count) in the same format as the main
											// line.
											if (medicinefeelist.getGroupmedicinename().equals("")) {
												holdView.dosage.setVisibility(View.GONE);
												holdView.usage.setVisibility(View.GONE);
											}else{
												holdView.dosage.setText("成组："+medicinefeelist.getGroupmedicinename());
												holdView.usage.setText(medicinefeelist.getGroupmedicinetotalprice()
														+"("+medicinefeelist.getGroupmedicineprice()+" × "+medicinefeelist.getGroupmedicinenumber()+")");
											}
											druglist.addView(view);
										}
									}
									// Fee and quantity strings are joined with no separator
									// between them.
									distancefee.setText(getCost.getServicefee().getDistancefee()+getCost.getServicefee().getDistance());
									timefee.setText(getCost.getServicefee().getServicetimefee()+getCost.getServicefee().getServicetime());
									totalfee.setText(getCost.getTotalfee());
									totalfee.setText(getCost.getTotalfee());
									totalservicefee.setText(getCost.getTotalservicefee());

									nursingfee.setText(getCost.getTotalnursefee());

									drugfee.setText(getCost.getTotalmedicinefee());
									curefee.setText(getCost.getCurefee());
									break;
								default:
									break;
							}
							// Runs after every parsed status, so the dialog never stays open on a
							// non-zero status.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							// A body that is not valid JSON, or lacks status or result, ends here
							// with the generic busy message.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Holds the four text views of one fee row; a new one is made per row and is not kept after
	 * the row is filled.
	 */
	class HoldView {
		TextView textname;
		TextView textnum;
		TextView dosage;
		TextView usage;
	}

	/**
	 * 确认收费弹窗，确认后通知后台已收费
	 */
	private void showPayPopw(){
		// Each press of the next button inflates a new popup and replaces popw, so the no and yes
		// handlers act on the latest one.
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		popw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView yes = (TextView)view.findViewById(R.id.yes);
		TextView text = (TextView)view.findViewById(R.id.text);
		text.setText("是否确认收费?");
		TextView no = (TextView)view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popw!=null&&popw.isShowing()){
					popw.dismiss();
				}
			}
		});
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The charge request is asynchronous, so the popup closes at once while the
				// loading dialog covers the wait.
				nextStep();
				if(popw!=null&&popw.isShowing()){
					popw.dismiss();
				}
			}
		});

		// drugfee serves only as the anchor for the window; the popup itself fills the screen.
		popw.showAtLocation(drugfee, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Tells the server the prescription is paid; only status 0 moves on, other statuses show the
	 * server's result text and leave the user on this screen.
	 */
	private void nextStep(){
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.add("op", "PrescriptionAffirmCharge");
		params.add("userid", userid);
		params.add("orderid", orderid);

		client.get(AppConfig.URL,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							switch (status) {
								case 0://调用成功
									Toast.makeText(getApplicationContext(), "处方单收费成功!", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), DrugConfirmFreeActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderid", orderid);
									intent.putExtras(bundle);
									// The next screen gets the same order id in its extras,
									// matching how this activity receives it.
									startActivity(intent);
									// Finishing removes this screen, so back from the confirmation
									// screen does not return to the fee details.
									finish();
									break;
								default:
									Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
									break;
							}
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e1) {
							// A malformed reply only closes the dialog, with no message to the
							// user.
							e1.printStackTrace();
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
					}
				});
	}


	/**
	 * Queries the ERURL endpoint rather than URL and sends only the op name, with no user or order
	 * id.
	 */
	private void GetPayLogo() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetPayLogo");
		System.out.println("--params--"+AppConfig.ERURL+"?"+params);
		asyncHttpClient.get(AppConfig.ERURL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						// Network failure shows the time_out string resource instead of the busy
						// message used by the other two requests.
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String resultText = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(resultText);
							// Status is read as a string and then parsed as an int, unlike the
							// other two handlers, which use getInt.
							int status = Integer.parseInt(jsonObject
									.getString("status"));
							switch (status) {
								case 0:
									JSONObject jObject = new JSONObject(jsonObject.getString("result"));
									// Stores the new address for any QR popup built from now on.
									PayLogo = jObject.getString("logo");
									if (popWC != null) {// 二维码窗口按新地址重建
										popWC.dismiss();
										popWC = null;
									}
									System.out.println("--logo--"+PayLogo);
									if (loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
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
				});
	}
}
