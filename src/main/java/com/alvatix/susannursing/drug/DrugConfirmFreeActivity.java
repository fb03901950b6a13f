/*
 * Confirms and pays the fees of one order. initData reads the order id from the launching intent
 * and the user id from shared preferences, and initCharge requests the cost breakdown (op
 * PrescriptionGetCost). The response fills one row per nursing fee and per medicine, plus the
 * service and total fee fields. The next button opens a yes/no popup. Yes calls nextStep, which
 * sends op PrescriptionPayFee with the same two ids and, on status 0, opens MyWrokMenuActivity
 * with the order id and finishes. Both requests show loadingDialog first and dismiss it on
 * success, on a JSON parse error and on failure.
 */
package com.alvatix.susannursing.drug;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.MedicineFeeList;
import com.alvatix.susannursing.bean.NurseFeeList;
import com.alvatix.susannursing.bean.PrescriptionGetCost;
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
 * 取药-确认费用
 *
 */
public class DrugConfirmFreeActivity extends BaseActivity {
	/**
	 * The two containers receive one inflated item_drug_fee row per fee entry; the TextViews below
	 * show values exactly as the server sends them.
	 */
	@ViewInject(R.id.druglist)
	LinearLayout druglist;
	@ViewInject(R.id.nursinglist)
	LinearLayout nursinglist;
	@ViewInject(R.id.distancefee)
	TextView distancefee;
	@ViewInject(R.id.timefee)
	TextView timefee;
	@ViewInject(R.id.totalfee)
	private TextView totalfee;
	@ViewInject(R.id.totalservicefee)
	private TextView totalservicefee;
	@ViewInject(R.id.totalnursingfee)
	private TextView totalnursingfee;
	@ViewInject(R.id.totalmedicinefee)
	private TextView totalmedicinefee;
	@ViewInject(R.id.curefee)
	private TextView curefee;

	/**
	 * A new popup is built on every showPayPopw call; the yes/no listeners dismiss whichever popup
	 * this field holds at that moment.
	 */
	private PopupWindow popw;
	private String orderid;
	private String userid;
	/**
	 * Assigned only when the cost response has status 0.
	 */
	private PrescriptionGetCost getCost;

	/**
	 * Sets the inherited activity and layout fields; unlike CheckOrderDetailActivity it leaves
	 * request_login as it is.
	 */
	public DrugConfirmFreeActivity() {
		activity = this;
		R_layout_id = R.layout.activity_drug_confirm_free;
	}

	@OnClick(R.id.back)
	private void backOnClick(View v) {
		finish();
	}

	/**
	 * Paying needs a confirmation step, so this only opens the popup.
	 */
	@OnClick(R.id.nextbtn)
	private void nextBtnOnClick(View v) {
		showPayPopw();
	}

	@Override
	protected void initData() {
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with an "orderid" extra.
		orderid = getIntent().getExtras().getString("orderid");
		// Falls back to "-1" when no user id is stored; that value is then sent unchanged with
		// both requests.
		userid = MySharedPreference
				.get("userid", "-1", getApplicationContext());
		initCharge();
	}

	/**
	 * GET to AppConfig.URL; the reply is JSON with an int "status" and, on status 0, a "result"
	 * value that Gson maps onto PrescriptionGetCost.
	 */
	private void initCharge() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "PrescriptionGetCost");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes the bytes with the platform default charset.
				String resultText = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					// Only status 0 fills the screen; any other status just closes the dialog,
					// with no message, and the lists stay empty.
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						System.out.println("--PrescriptionGetCost--->" + result);
						Gson gson = new Gson();
						Type type = new TypeToken<PrescriptionGetCost>() {
						}.getType();
						getCost = gson.fromJson(result, type);
						// 填充护理费用
						if (getCost.getNursefeelist().size() > 0) {
							for (NurseFeeList nursingfeelist : getCost
									.getNursefeelist()) {
								View view = LayoutInflater.from(activity)
										.inflate(R.layout.item_drug_fee, null);
								HoldView holdView = new HoldView();

								holdView.textname = (TextView) view
										.findViewById(R.id.name);
								holdView.textnum = (TextView) view
										.findViewById(R.id.number);
								holdView.dosage = (TextView) view
										.findViewById(R.id.dosage);
								holdView.usage = (TextView) view
										.findViewById(R.id.usage);

								holdView.textname.setText(nursingfeelist
										.getName());
								// Joins the server values as text with no arithmetic, e.g. total
								// 30, price 10, number 3 shows "30(10 × 3)".
								holdView.textnum.setText(nursingfeelist
										.getTotalprice()
										+ "("
										+ nursingfeelist.getPrice()
										+ " × "
										+ nursingfeelist.getNumber() + ")");

								// Nursing rows reuse the medicine row layout, so the two group
								// lines are hidden.
								holdView.dosage.setVisibility(View.GONE);
								holdView.usage.setVisibility(View.GONE);
								nursinglist.addView(view);
							}
						}
						// 填充药品
						if (getCost.getMedicinefeelist().size() > 0) {
							for (MedicineFeeList medicinefeelist : getCost
									.getMedicinefeelist()) {
								View view = LayoutInflater.from(activity)
										.inflate(R.layout.item_drug_fee, null);
								HoldView holdView = new HoldView();

								holdView.textname = (TextView) view
										.findViewById(R.id.name);
								holdView.textnum = (TextView) view
										.findViewById(R.id.number);
								holdView.dosage = (TextView) view
										.findViewById(R.id.dosage);
								holdView.usage = (TextView) view
										.findViewById(R.id.usage);

								holdView.textname.setText(medicinefeelist
										.getName());
								holdView.textnum.setText(medicinefeelist
										.getMedicinetotalprice()
										+ "("
										+ medicinefeelist.getMedicineprice()
										+ " × "
										+ medicinefeelist.getNumber() + ")");
								// An empty group name means no grouped medicine, so both extra
								// lines are hidden. Otherwise dosage shows the group name and
								// usage shows the group price in the same "total(price × number)"
								// form.
								if (medicinefeelist.getGroupmedicinename()
										.equals("")) {
									holdView.dosage.setVisibility(View.GONE);
									holdView.usage.setVisibility(View.GONE);
								} else {
									holdView.dosage
											.setText("成组："
													+ medicinefeelist
															.getGroupmedicinename());
									holdView.usage
											.setText(medicinefeelist
													.getGroupmedicinetotalprice()
													+ "("
													+ medicinefeelist
															.getGroupmedicineprice()
													+ " × "
													+ medicinefeelist
															.getGroupmedicinenumber()
													+ ")");
								}
								druglist.addView(view);
							}
						}
						// The fee and the distance (or service time below) are joined directly as
						// text, with no separator.
						distancefee.setText(String.valueOf(getCost.getServicefee()
								.getDistancefee())
								+ getCost.getServicefee().getDistance());
						timefee.setText(String.valueOf(getCost.getServicefee()
								.getServicetimefee())
								+ getCost.getServicefee().getServicetime());
						// Totals are shown as the server reports them and are not recomputed from
						// the rows.
						totalfee.setText(getCost.getTotalfee());
						totalservicefee.setText(getCost.getTotalservicefee());
						totalnursingfee.setText(getCost.getTotalnursefee());
						totalmedicinefee.setText(getCost.getTotalmedicinefee());
						curefee.setText(getCost.getCurefee());
						break;
					default:
						break;
					}
					// Reached for every status once parsing succeeds, so the dialog always closes
					// on this path.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	/**
	 * The popup fills the screen and is shown at the bottom of the window that holds druglist.
	 */
	private void showPayPopw() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no,
				null);
		popw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText("是否要确认上缴费用?");
		
		TextView no = (TextView) view.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popw != null && popw.isShowing()) {
					popw.dismiss();
				}
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// nextStep only starts the asynchronous request, so the popup closes before the
				// payment result arrives.
				nextStep();
				if (popw != null && popw.isShowing()) {
					popw.dismiss();
				}
			}
		});

		popw.showAtLocation(druglist, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Status 0 confirms payment and leaves the screen; any other status shows a failure toast and
	 * keeps the user here to retry.
	 */
	private void nextStep() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "PrescriptionPayFee");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(), "护理单上缴费用成功!",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								MyWrokMenuActivity.class);
						Bundle bundle = new Bundle();
						// Passes the same order id on to the next screen.
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						startActivity(intent);
						// Finishing removes this confirmation screen, so Back does not return to
						// it after paying.
						finish();
						break;
					default:
						Toast.makeText(getApplicationContext(), "护理单上缴失败!",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Holds the four TextViews of one row; a new holder is made per row and is not kept after the
	 * row is added.
	 */
	class HoldView {
		TextView dosage;
		TextView textname;
		TextView textnum;
		TextView usage;

	}
}
