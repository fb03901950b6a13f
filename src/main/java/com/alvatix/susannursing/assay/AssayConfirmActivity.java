/*
 * Shows the cost breakdown of one assay order and lets the user confirm paying it. initData takes
 * the order id from the launching intent and the user id from shared preferences. It then calls
 * initCharge, which requests op CheckAssayGetCost and fills the line-item list and the fee fields.
 * The next button lazily builds a yes/no popup, and choosing yes calls nextStep. nextStep requests
 * op CheckAssayPayFee for the same order and, on status 0, returns to MyWrokMenuActivity with the
 * order id. Both requests show the base class's loadingDialog first and dismiss it once the
 * response is handled or fails.
 */
package com.alvatix.susannursing.assay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.AssayCost;
import com.alvatix.susannursing.bean.Assayprojectfeelist;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: AssayConfirmActivity
 * @Description: 化验确认
 * 
 */
public class AssayConfirmActivity extends BaseActivity {
	/** 配药费用 */
	@ViewInject(R.id.nursinglist)
	LinearLayout nursinglist;
	/** 配药费 */
	@ViewInject(R.id.totalnursingfee)
	private TextView totalnursingfee;
	/** 治疗费用 */
	@ViewInject(R.id.curefee)
	TextView curefee;
	/** 上门费用 */
	@ViewInject(R.id.distancefee)
	TextView distancefee;
	/** 服务时间费用 */
	@ViewInject(R.id.timefee)
	TextView timefee;
	/** 上门总费用 */
	@ViewInject(R.id.totalservicefee)
	private TextView totalservicefee;
	/** 合计 */
	@ViewInject(R.id.totalfee)
	private TextView totalfee;
	/** 化验单信息ID */
	private String orderid;
	/** 用户id */
	private String userid;
	/** 弹出框 */
	private PopupWindow popw;
	/**
	 * Parsed cost result from the cost request; it stays null until a reply with status 0 has been
	 * parsed.
	 */
	private AssayCost assayCost;

	/**
	 * Sets fields read by BaseActivity: the login flag, the layout resource, and the activity
	 * reference that this class also uses for inflating rows and showing toasts.
	 */
	public AssayConfirmActivity() {
		request_login = true;
		activity = this;
		R_layout_id = R.layout.activity_assay_confirm;
	}

	@Override
	protected void initData() {
		// getExtras() is null when the intent carries no extras, so the launcher must pass
		// "orderid"; a missing key yields null, which is then sent as the orderid parameter.
		orderid = getIntent().getExtras().getString("orderid");
		// Falls back to "-1" when no user id has been stored.
		userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		initCharge();
	}

	@OnClick(R.id.back)
	private void backOnClick(View v) {
		finish();
	}

	@OnClick(R.id.next_button)
	private void nextBtnOnClick(View v) {
		// The popup is built on the first click only; later clicks just show the same instance
		// again.
		if (null == popw) {
			showPayPopw();
		}
		popw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * 获取费用明细
	 */
	private void initCharge() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAssayGetCost");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject rootJson = new JSONObject(result);
					// getInt throws JSONException when "status" is missing, which the catch below
					// handles by dismissing the dialog.
					int status = rootJson.getInt("status");
					switch (status) {
					case 0:
						String result1 = rootJson.getString("result");
						Gson gson = new Gson();
						Type type = new TypeToken<AssayCost>() {
						}.getType();
						assayCost = gson.fromJson(result1, type);

						// Each fee item inflates its own row and appends it to nursinglist; rows
						// are added rather than replaced, so running this again would list every
						// item twice.
						if (assayCost.getAssayprojectfeelist().size() > 0) {
							for (Assayprojectfeelist assayprojectfeelist : assayCost.getAssayprojectfeelist()) {
								View rlView = LayoutInflater.from(activity).inflate(R.layout.item_drug_fee, null);
								HoldView holdView = new HoldView();
								holdView.textname = (TextView) rlView.findViewById(R.id.name);
								holdView.textnum = (TextView) rlView.findViewById(R.id.number);
								holdView.dosage = (TextView) rlView.findViewById(R.id.dosage);
								holdView.usage = (TextView) rlView.findViewById(R.id.usage);
								holdView.textname.setText(assayprojectfeelist.getName());
								// Shows the total followed by price times count, e.g. totalprice
								// 30, price 10 and number 3 give "30(10 x 3)".
								holdView.textnum.setText(assayprojectfeelist.getTotalprice() + "(" + assayprojectfeelist.getPrice() + " x "
										+ assayprojectfeelist.getNumber() + ")");
								// The shared row layout also has dosage and usage fields, which
								// assay items don't fill, so they are hidden.
								holdView.dosage.setVisibility(View.GONE);
								holdView.usage.setVisibility(View.GONE);
								nursinglist.addView(rlView);
							}
						}
						distancefee.setText(assayCost.getServicefee().getDistancefee() + assayCost.getServicefee().getDistance());
						timefee.setText(assayCost.getServicefee().getServicetimefee() + assayCost.getServicefee().getServicetime());

						totalfee.setText(assayCost.getTotalfee());
						totalservicefee.setText(assayCost.getTotalservicefee());
						totalnursingfee.setText(assayCost.getTotalassayprojectfee());
						curefee.setText(assayCost.getCurefee());
						break;
					// Any non-zero status leaves the list and fee fields empty without telling the
					// user.
					default:
						break;
					}
					// Runs for every status, so the loading dialog closes even when no cost was
					// shown.
					if ((null != loadingDialog) && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					if ((null != loadingDialog) && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if ((null != loadingDialog) && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示支付的popwindow
	 */
	private void showPayPopw() {
		View rlView = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		// Matches the parent in both directions, so the popup covers the whole screen while shown.
		popw = new PopupWindow(rlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView yes = (TextView) rlView.findViewById(R.id.yes);
		TextView text = (TextView) rlView.findViewById(R.id.text);
		text.setText("是否要确认上缴费用?");
		TextView no = (TextView) rlView.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != popw && popw.isShowing()) {
					popw.dismiss();
				}
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// nextStep only starts an asynchronous request, so the popup is dismissed at once
				// rather than after the reply.
				nextStep();
				if (null != popw && popw.isShowing()) {
					popw.dismiss();
				}

			}
		});
	}

	/**
	 * 下一步
	 */
	private void nextStep() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Uses the same userid and orderid as the cost request, confirming payment for the order
		// whose costs were displayed.
		params.add("op", "CheckAssayPayFee");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject rootJson = new JSONObject(result);
					int status = rootJson.getInt("status");
					switch (status) {
					case 0:

						Toast.makeText(getApplicationContext(), "化验单上缴费用成功!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// With CLEAR_TOP, an existing MyWrokMenuActivity in the back stack is
						// brought forward and the activities above it are closed; finish() then
						// closes this screen as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(getApplicationContext(), MyWrokMenuActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;
					default:
						// On any other status, the server's "result" text is shown as the error
						// message, and the user stays on this screen.
						Toast.makeText(getApplicationContext(), rootJson.getString("result"), Toast.LENGTH_SHORT).show();
						break;
					}
					if ((null != loadingDialog) && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if ((null != loadingDialog) && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if ((null != loadingDialog) && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Holds one fee row's text views only while that row is filled in; it is never kept after the
	 * loop.
	 */
	class HoldView {
		/** 药品名称 */
		TextView textname;
		/** 数量 */
		TextView textnum;
		/** 药品剂型 */
		TextView dosage;
		/** 用法 */
		TextView usage;
	}
}
